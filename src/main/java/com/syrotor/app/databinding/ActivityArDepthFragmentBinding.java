/*
 * Wraps the activity_ar_depth_fragment layout, whose root is itself a FragmentContainerView, so no
 * child lookups are needed. bind casts the root and stores it twice, once as the root and once as
 * fragmentContainerAr.
 */
package com.syrotor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.syrotor.app.R;

public final class ActivityArDepthFragmentBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView fragmentContainerAr;

  private ActivityArDepthFragmentBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView fragmentContainerAr) {
    this.rootView = rootView;
    this.fragmentContainerAr = fragmentContainerAr;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityArDepthFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityArDepthFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ar_depth_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArDepthFragmentBinding bind(@NonNull View rootView) {
    // This check is explicit because there is no id lookup that would fail on a null root; the
    // message names the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This is the same object as rootView, and a root of any other type fails here with
    // ClassCastException.
    FragmentContainerView fragmentContainerAr = (FragmentContainerView) rootView;

    return new ActivityArDepthFragmentBinding((FragmentContainerView) rootView,
        fragmentContainerAr);
  }
}
