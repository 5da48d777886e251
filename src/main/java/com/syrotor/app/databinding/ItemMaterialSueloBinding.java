/*
 * Binds the item_material_suelo layout to a MaterialCardView root plus one ImageView and five
 * TextViews, with the same ids as the other item bindings. inflate produces the card and passes it
 * to bind. bind checks each id in order and throws a NullPointerException on the first one with no
 * view.
 */
package com.syrotor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.syrotor.app.R;

/**
 * Since bind casts to MaterialCardView and getRoot returns it, the layout root must keep that
 * class.
 */
public final class ItemMaterialSueloBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView btnSeleccion;

  @NonNull
  public final ImageView ivProducto;

  @NonNull
  public final TextView tvCategoria;

  @NonNull
  public final TextView tvNombre;

  @NonNull
  public final TextView tvPrecio;

  @NonNull
  public final TextView tvSubcategoria;

  /**
   * Only bind calls this, and only when all six lookups have succeeded. The argument order matches
   * the fields, and several share the TextView type.
   */
  private ItemMaterialSueloBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView btnSeleccion, @NonNull ImageView ivProducto, @NonNull TextView tvCategoria,
      @NonNull TextView tvNombre, @NonNull TextView tvPrecio, @NonNull TextView tvSubcategoria) {
    this.rootView = rootView;
    this.btnSeleccion = btnSeleccion;
    this.ivProducto = ivProducto;
    this.tvCategoria = tvCategoria;
    this.tvNombre = tvNombre;
    this.tvPrecio = tvPrecio;
    this.tvSubcategoria = tvSubcategoria;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMaterialSueloBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMaterialSueloBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The card is inflated unattached so inflate returns it rather than the parent. The parent,
    // when present, still provides layout params, and addView attaches the card only on request.
    View root = inflater.inflate(R.layout.item_material_suelo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMaterialSueloBinding bind(@NonNull View rootView) {
    int id;
    // On a missing view, the break leaves id at that view's id for the error path. Checks start
    // with btnSeleccion and end with tvSubcategoria.
    missingId: {
      id = R.id.btnSeleccion;
      TextView btnSeleccion = ViewBindings.findChildViewById(rootView, id);
      if (btnSeleccion == null) {
        break missingId;
      }

      id = R.id.ivProducto;
      ImageView ivProducto = ViewBindings.findChildViewById(rootView, id);
      if (ivProducto == null) {
        break missingId;
      }

      id = R.id.tvCategoria;
      TextView tvCategoria = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoria == null) {
        break missingId;
      }

      id = R.id.tvNombre;
      TextView tvNombre = ViewBindings.findChildViewById(rootView, id);
      if (tvNombre == null) {
        break missingId;
      }

      id = R.id.tvPrecio;
      TextView tvPrecio = ViewBindings.findChildViewById(rootView, id);
      if (tvPrecio == null) {
        break missingId;
      }

      id = R.id.tvSubcategoria;
      TextView tvSubcategoria = ViewBindings.findChildViewById(rootView, id);
      if (tvSubcategoria == null) {
        break missingId;
      }

      // Fails with ClassCastException if the view given to bind is not the MaterialCardView root.
      return new ItemMaterialSueloBinding((MaterialCardView) rootView, btnSeleccion, ivProducto,
          tvCategoria, tvNombre, tvPrecio, tvSubcategoria);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown only after a break. Its message ends with the resource name of the first id that
    // found no view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
