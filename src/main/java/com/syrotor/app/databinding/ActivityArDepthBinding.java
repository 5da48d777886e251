/*
 * Binds the AR depth screen's layout to typed fields. inflate builds the view tree from
 * activity_ar_depth and hands it to bind, which finds eleven child views by id and passes them
 * with the root to the private constructor. Callers then reach the views through the public final
 * fields and getRoot. If the layout lacks any of those ids, bind throws rather than return a
 * binding with a null field.
 */
package com.syrotor.app.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrotor.app.R;

public final class ActivityArDepthBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final Button btnAddPoint;

  @NonNull
  public final Button btnFinish;

  @NonNull
  public final Button btnUndo;

  @NonNull
  public final GLSurfaceView glSurfaceView;

  @NonNull
  public final ImageView ivReticleHint;

  @NonNull
  public final SeekBar seekWallHeight;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvPointCount;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvWallHeightVal;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each field holds a
   * non-null view from the same tree as rootView.
   */
  private ActivityArDepthBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomPanel, @NonNull Button btnAddPoint, @NonNull Button btnFinish,
      @NonNull Button btnUndo, @NonNull GLSurfaceView glSurfaceView,
      @NonNull ImageView ivReticleHint, @NonNull SeekBar seekWallHeight,
      @NonNull LinearLayout topBar, @NonNull TextView tvPointCount, @NonNull TextView tvStatus,
      @NonNull TextView tvWallHeightVal) {
    this.rootView = rootView;
    this.bottomPanel = bottomPanel;
    this.btnAddPoint = btnAddPoint;
    this.btnFinish = btnFinish;
    this.btnUndo = btnUndo;
    this.glSurfaceView = glSurfaceView;
    this.ivReticleHint = ivReticleHint;
    this.seekWallHeight = seekWallHeight;
    this.topBar = topBar;
    this.tvPointCount = tvPointCount;
    this.tvStatus = tvStatus;
    this.tvWallHeightVal = tvWallHeightVal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityArDepthBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root stands alone until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityArDepthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when attachToParent is true. Passing parent still lets the
    // inflater build layout params for it, and the addView below does the attaching, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_ar_depth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArDepthBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the error below can name the missing view.
    int id;
    // The labeled block turns each failed lookup into a jump past the return; control reaches the
    // constructor only when all eleven views are found.
    missingId: {
      id = R.id.bottom_panel;
      // findChildViewById looks among the root's descendants and returns null when the id is
      // absent, and the check below turns that null into a break.
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.btn_add_point;
      Button btnAddPoint = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPoint == null) {
        break missingId;
      }

      id = R.id.btn_finish;
      Button btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.btn_undo;
      Button btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.gl_surface_view;
      GLSurfaceView glSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (glSurfaceView == null) {
        break missingId;
      }

      id = R.id.iv_reticle_hint;
      ImageView ivReticleHint = ViewBindings.findChildViewById(rootView, id);
      if (ivReticleHint == null) {
        break missingId;
      }

      id = R.id.seek_wall_height;
      SeekBar seekWallHeight = ViewBindings.findChildViewById(rootView, id);
      if (seekWallHeight == null) {
        break missingId;
      }

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_point_count;
      TextView tvPointCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPointCount == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_wall_height_val;
      TextView tvWallHeightVal = ViewBindings.findChildViewById(rootView, id);
      if (tvWallHeightVal == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a ConstraintLayout; any other type
      // throws ClassCastException here.
      return new ActivityArDepthBinding((ConstraintLayout) rootView, bottomPanel, btnAddPoint,
          btnFinish, btnUndo, glSurfaceView, ivReticleHint, seekWallHeight, topBar, tvPointCount,
          tvStatus, tvWallHeightVal);
    }
    // Reached only by a break, with id still holding the first id not found; getResourceName turns
    // it into its full package:type/entry name. Example: if btn_finish is absent, the lookups stop
    // there and the message names btn_finish, even though the later views were never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
