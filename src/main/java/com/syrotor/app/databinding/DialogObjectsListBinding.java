/*
 * Binds the dialog_objects_list layout. inflate builds the tree, and bind looks up five child
 * views by id under a ConstraintLayout root, in this order: close button, list, title, empty
 * message, count. The first id not found stops the lookups and makes bind throw with that id's
 * resource name, so any binding returned has every field set. The RecyclerView is exposed as it
 * is; this class sets no adapter or layout manager on it.
 */
package com.syrotor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrotor.app.R;

public final class DialogObjectsListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCloseDialog;

  @NonNull
  public final RecyclerView rvPlacedObjects;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextView tvEmptyMessage;

  @NonNull
  public final TextView tvObjectCount;

  /**
   * Called only from bind once all five views are found, so every field refers into rootView's
   * tree.
   */
  private DialogObjectsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCloseDialog, @NonNull RecyclerView rvPlacedObjects,
      @NonNull TextView tvDialogTitle, @NonNull TextView tvEmptyMessage,
      @NonNull TextView tvObjectCount) {
    this.rootView = rootView;
    this.btnCloseDialog = btnCloseDialog;
    this.rvPlacedObjects = rvPlacedObjects;
    this.tvDialogTitle = tvDialogTitle;
    this.tvEmptyMessage = tvEmptyMessage;
    this.tvObjectCount = tvObjectCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogObjectsListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogObjectsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params. The addView below does the attaching and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_objects_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogObjectsListBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the error below can name the missing view.
    int id;
    // Each failed check breaks out of this labeled block past the return.
    missingId: {
      id = R.id.btnCloseDialog;
      Button btnCloseDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseDialog == null) {
        break missingId;
      }

      id = R.id.rvPlacedObjects;
      RecyclerView rvPlacedObjects = ViewBindings.findChildViewById(rootView, id);
      if (rvPlacedObjects == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tvEmptyMessage;
      TextView tvEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyMessage == null) {
        break missingId;
      }

      id = R.id.tvObjectCount;
      TextView tvObjectCount = ViewBindings.findChildViewById(rootView, id);
      if (tvObjectCount == null) {
        break missingId;
      }

      // The cast assumes the top element is a ConstraintLayout; otherwise it throws
      // ClassCastException.
      return new DialogObjectsListBinding((ConstraintLayout) rootView, btnCloseDialog,
          rvPlacedObjects, tvDialogTitle, tvEmptyMessage, tvObjectCount);
    }
    // Example: if tvEmptyMessage is missing, id still holds its value and tvObjectCount is never
    // searched, so the message ends with the full resource name of tvEmptyMessage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
