/*
 * Wraps the activity_ver3d layout, whose root FrameLayout is the only view exposed. bind checks
 * the root for null, casts it, and stores it both as the root and as ver3dContainer.
 */
package com.syrotor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrotor.app.R;

public final class ActivityVer3dBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout ver3dContainer;

  private ActivityVer3dBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout ver3dContainer) {
    this.rootView = rootView;
    this.ver3dContainer = ver3dContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVer3dBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach, so the returned root stands alone until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVer3dBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ver3d, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVer3dBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // ver3dContainer and getRoot return the same FrameLayout; a root of another type throws
    // ClassCastException here.
    FrameLayout ver3dContainer = (FrameLayout) rootView;

    return new ActivityVer3dBinding((FrameLayout) rootView, ver3dContainer);
  }
}
