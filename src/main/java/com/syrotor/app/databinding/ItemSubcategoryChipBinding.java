/*
 * Wraps the item_subcategory_chip layout, whose root is itself the Chip, so the binding holds just
 * that root and looks up no children; inflate builds the view, optionally attaches it, then hands
 * it to bind.
 */
package com.syrotor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;
import com.syrotor.app.R;

public final class ItemSubcategoryChipBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  private ItemSubcategoryChipBinding(@NonNull Chip rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSubcategoryChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSubcategoryChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the line below, so the returned view is the Chip and not the parent.
    View root = inflater.inflate(R.layout.item_subcategory_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubcategoryChipBinding bind(@NonNull View rootView) {
    // An explicit check makes a null root fail with a message naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a Chip.
    return new ItemSubcategoryChipBinding((Chip) rootView);
  }
}
