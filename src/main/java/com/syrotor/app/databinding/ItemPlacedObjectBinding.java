/*
 * Gives typed access to the views of the item_placed_object layout, so callers don't search for
 * them by id each time. The inflate overloads build the hierarchy from that layout, optionally add
 * it to a parent, and pass the root to bind. bind looks up the nine required children by id and
 * builds the binding only when all of them exist. Otherwise it throws naming the first absent id.
 * The fields are final and set once in the private constructor, so a binding always refers to the
 * hierarchy it was built from.
 */
package com.syrotor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrotor.app.R;

/**
 * Only bind creates instances, so every binding holds non-null references to all nine children.
 */
public final class ItemPlacedObjectBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnAssignAnchor;

  @NonNull
  public final Button btnAssignSpace;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnMove;

  @NonNull
  public final Button btnRotate;

  @NonNull
  public final Button btnSelect;

  @NonNull
  public final ImageView ivObjectPreview;

  @NonNull
  public final TextView tvObjectName;

  @NonNull
  public final TextView tvObjectPosition;

  private ItemPlacedObjectBinding(@NonNull CardView rootView, @NonNull Button btnAssignAnchor,
      @NonNull Button btnAssignSpace, @NonNull Button btnDelete, @NonNull Button btnMove,
      @NonNull Button btnRotate, @NonNull Button btnSelect, @NonNull ImageView ivObjectPreview,
      @NonNull TextView tvObjectName, @NonNull TextView tvObjectPosition) {
    this.rootView = rootView;
    this.btnAssignAnchor = btnAssignAnchor;
    this.btnAssignSpace = btnAssignSpace;
    this.btnDelete = btnDelete;
    this.btnMove = btnMove;
    this.btnRotate = btnRotate;
    this.btnSelect = btnSelect;
    this.ivObjectPreview = ivObjectPreview;
    this.tvObjectName = tvObjectName;
    this.tvObjectPosition = tvObjectPosition;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlacedObjectBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for the root from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlacedObjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root rather than the
    // parent, and attaching is done below.
    View root = inflater.inflate(R.layout.item_placed_object, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlacedObjectBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // A failed lookup breaks out of this labeled block to the error path after it, with id still
    // holding the id that was not found.
    missingId: {
      id = R.id.btnAssignAnchor;
      Button btnAssignAnchor = ViewBindings.findChildViewById(rootView, id);
      if (btnAssignAnchor == null) {
        break missingId;
      }

      id = R.id.btnAssignSpace;
      Button btnAssignSpace = ViewBindings.findChildViewById(rootView, id);
      if (btnAssignSpace == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnMove;
      Button btnMove = ViewBindings.findChildViewById(rootView, id);
      if (btnMove == null) {
        break missingId;
      }

      id = R.id.btnRotate;
      Button btnRotate = ViewBindings.findChildViewById(rootView, id);
      if (btnRotate == null) {
        break missingId;
      }

      id = R.id.btnSelect;
      Button btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.ivObjectPreview;
      ImageView ivObjectPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivObjectPreview == null) {
        break missingId;
      }

      id = R.id.tvObjectName;
      TextView tvObjectName = ViewBindings.findChildViewById(rootView, id);
      if (tvObjectName == null) {
        break missingId;
      }

      id = R.id.tvObjectPosition;
      TextView tvObjectPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvObjectPosition == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a CardView.
      return new ItemPlacedObjectBinding((CardView) rootView, btnAssignAnchor, btnAssignSpace,
          btnDelete, btnMove, btnRotate, btnSelect, ivObjectPreview, tvObjectName,
          tvObjectPosition);
    }
    // getResourceName turns the numeric id into its resource name, so the message names the view
    // rather than showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
