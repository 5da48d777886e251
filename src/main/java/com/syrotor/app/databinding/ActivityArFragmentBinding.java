/*
 * Binds the activity_ar_fragment layout. inflate creates the tree, and bind locates the single
 * FragmentContainerView nav_host_fragment_ar inside the ConstraintLayout root and returns both in
 * one binding. If the layout lacks that id, bind throws with the id's resource name rather than
 * return a binding with a null field.
 */
package com.syrotor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrotor.app.R;

public final class ActivityArFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView navHostFragmentAr;

  private ActivityArFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView navHostFragmentAr) {
    this.rootView = rootView;
    this.navHostFragmentAr = navHostFragmentAr;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityArFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityArFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used here only for layout params; the addView below does the attaching, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_ar_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArFragmentBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block with one lookup: the break skips the return and falls through to the error
    // path.
    missingId: {
      id = R.id.nav_host_fragment_ar;
      FragmentContainerView navHostFragmentAr = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragmentAr == null) {
        break missingId;
      }

      // The cast assumes the top element is a ConstraintLayout; any other type throws
      // ClassCastException.
      return new ActivityArFragmentBinding((ConstraintLayout) rootView, navHostFragmentAr);
    }
    // On this path id can only be nav_host_fragment_ar, since that is the only lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
