/*
 * Wraps an inflated layout whose root is a ConstraintLayout and exposes 53 of its descendant views
 * as typed, non-null fields, so callers can reach them without their own ID lookups. Both inflate
 * overloads end in bind, and bind is the only place that builds an instance, through the private
 * constructor. bind checks every required ID under the root, stops at the first one it cannot find
 * and throws with that ID's resource name. An instance exists only once every field holds a view,
 * so nothing in it needs a later null check.
 */
package com.syrotor.app.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.syrotor.app.R;
import com.syrotor.app.ui.views.JoystickView;

/**
 * Holds no state beyond the views captured at bind time; all fields are final, so a new layout
 * instance needs a new binding.
 */
public final class FragmentArDepthBinding implements ViewBinding {
  /**
   * Kept apart from the public fields so getRoot can return the root typed as ConstraintLayout
   * instead of plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is the descendant view whose ID has the same name as the field, fixed
   * at bind time and never null afterwards.
   */
  @NonNull
  public final Button btnAddDoor;

  @NonNull
  public final Button btnAddPoint;

  @NonNull
  public final Button btnAlturaEspacio;

  @NonNull
  public final Button btnAsignarEspacios;

  /**
   * One of four ImageButton fields, with btnLeftLinia, btnRightLinia and btnSubirLinia; the other
   * Button fields are plain Button, so a layout change between the two classes must be matched
   * here and in bind.
   */
  @NonNull
  public final ImageButton btnBajarLinia;

  @NonNull
  public final Button btnEdit1;

  @NonNull
  public final Button btnEdit2;

  @NonNull
  public final Button btnEdit3;

  @NonNull
  public final Button btnEdit4;

  @NonNull
  public final Button btnEdit5;

  @NonNull
  public final ImageButton btnLeftLinia;

  @NonNull
  public final Button btnListaObjetos;

  @NonNull
  public final Button btnPanelesAction;

  @NonNull
  public final Button btnPaso2;

  @NonNull
  public final Button btnPaso5;

  @NonNull
  public final Button btnPuntosAnclas;

  @NonNull
  public final Button btnPuntosAnclasDos;

  @NonNull
  public final ImageButton btnRightLinia;

  @NonNull
  public final ImageButton btnSubirLinia;

  @NonNull
  public final Button btnSuplemento;

  @NonNull
  public final Button btnToggleBoundingBox;

  @NonNull
  public final Button btnVolverPasoAtras;

  @NonNull
  public final ConstraintLayout catalogoContainer;

  @NonNull
  public final MaterialToolbar catalogoToolbar;

  @NonNull
  public final TextInputEditText etSearchCatalogo;

  /**
   * Exposed as a plain GLSurfaceView; this class sets no renderer or render mode on it.
   */
  @NonNull
  public final GLSurfaceView glSurfaceAr;

  /**
   * Typed with the app's own JoystickView class, so the view with this ID must be that class or a
   * subclass of it.
   */
  @NonNull
  public final JoystickView joystick;

  @NonNull
  public final ConstraintLayout panelBtn;

  @NonNull
  public final ConstraintLayout panelBtnUtilidades;

  @NonNull
  public final ConstraintLayout panelBtnUtilidadesDos;

  /**
   * One of two HorizontalScrollView fields, with panelEditor; every other container field is a
   * ConstraintLayout.
   */
  @NonNull
  public final HorizontalScrollView panelBtnsEdit;

  @NonNull
  public final ConstraintLayout panelDesde;

  @NonNull
  public final HorizontalScrollView panelEditor;

  @NonNull
  public final ConstraintLayout panelInstrucciones;

  @NonNull
  public final ConstraintLayout panelListaObjetos;

  @NonNull
  public final ConstraintLayout panelMeasurements;

  @NonNull
  public final ConstraintLayout panelPaneles;

  @NonNull
  public final ConstraintLayout panelPanelesActions;

  @NonNull
  public final ConstraintLayout panelPrincipal;

  @NonNull
  public final ConstraintLayout panelSegundario;

  @NonNull
  public final ConstraintLayout panelTeclado;

  @NonNull
  public final ConstraintLayout panelTeclado2;

  @NonNull
  public final ProgressBar progressBarCatalogo;

  /**
   * Only the view is captured; this class sets no adapter or layout manager on either
   * RecyclerView.
   */
  @NonNull
  public final RecyclerView rvCatalogo;

  @NonNull
  public final RecyclerView rvSubcategories;

  /**
   * Declared with fully qualified names, which refer to the same TextInputLayout and TabLayout
   * classes that the imports name.
   */
  @NonNull
  public final com.google.android.material.textfield.TextInputLayout searchLayout;

  @NonNull
  public final com.google.android.material.tabs.TabLayout tabCategories;

  @NonNull
  public final TextView tvErrorCatalogo;

  @NonNull
  public final TextView tvErrores;

  @NonNull
  public final TextView tvExitos;

  @NonNull
  public final TextView tvInstrucciones;

  @NonNull
  public final TextView tvMeasurement;

  @NonNull
  public final TextView tvMeasurements;

  /**
   * Private, so instances come only from bind, after each argument has passed its null check; the
   * constructor itself only stores references and checks nothing.
   */
  private FragmentArDepthBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAddDoor,
      @NonNull Button btnAddPoint, @NonNull Button btnAlturaEspacio,
      @NonNull Button btnAsignarEspacios, @NonNull ImageButton btnBajarLinia,
      @NonNull Button btnEdit1, @NonNull Button btnEdit2, @NonNull Button btnEdit3,
      @NonNull Button btnEdit4, @NonNull Button btnEdit5, @NonNull ImageButton btnLeftLinia,
      @NonNull Button btnListaObjetos, @NonNull Button btnPanelesAction, @NonNull Button btnPaso2,
      @NonNull Button btnPaso5, @NonNull Button btnPuntosAnclas, @NonNull Button btnPuntosAnclasDos,
      @NonNull ImageButton btnRightLinia, @NonNull ImageButton btnSubirLinia,
      @NonNull Button btnSuplemento, @NonNull Button btnToggleBoundingBox,
      @NonNull Button btnVolverPasoAtras, @NonNull ConstraintLayout catalogoContainer,
      @NonNull MaterialToolbar catalogoToolbar, @NonNull TextInputEditText etSearchCatalogo,
      @NonNull GLSurfaceView glSurfaceAr, @NonNull JoystickView joystick,
      @NonNull ConstraintLayout panelBtn, @NonNull ConstraintLayout panelBtnUtilidades,
      @NonNull ConstraintLayout panelBtnUtilidadesDos,
      @NonNull HorizontalScrollView panelBtnsEdit, @NonNull ConstraintLayout panelDesde,
      @NonNull HorizontalScrollView panelEditor, @NonNull ConstraintLayout panelInstrucciones,
      @NonNull ConstraintLayout panelListaObjetos, @NonNull ConstraintLayout panelMeasurements,
      @NonNull ConstraintLayout panelPaneles, @NonNull ConstraintLayout panelPanelesActions,
      @NonNull ConstraintLayout panelPrincipal, @NonNull ConstraintLayout panelSegundario,
      @NonNull ConstraintLayout panelTeclado, @NonNull ConstraintLayout panelTeclado2,
      @NonNull ProgressBar progressBarCatalogo, @NonNull RecyclerView rvCatalogo,
      @NonNull RecyclerView rvSubcategories,
      @NonNull com.google.android.material.textfield.TextInputLayout searchLayout,
      @NonNull com.google.android.material.tabs.TabLayout tabCategories,
      @NonNull TextView tvErrorCatalogo, @NonNull TextView tvErrores, @NonNull TextView tvExitos,
      @NonNull TextView tvInstrucciones, @NonNull TextView tvMeasurement,
      @NonNull TextView tvMeasurements) {
    // The argument order here must match the order bind passes its locals in; the many same-typed
    // parameters mean a swap would still compile and leave two fields pointing at each other's
    // views.
    this.rootView = rootView;
    this.btnAddDoor = btnAddDoor;
    this.btnAddPoint = btnAddPoint;
    this.btnAlturaEspacio = btnAlturaEspacio;
    this.btnAsignarEspacios = btnAsignarEspacios;
    this.btnBajarLinia = btnBajarLinia;
    this.btnEdit1 = btnEdit1;
    this.btnEdit2 = btnEdit2;
    this.btnEdit3 = btnEdit3;
    this.btnEdit4 = btnEdit4;
    this.btnEdit5 = btnEdit5;
    this.btnLeftLinia = btnLeftLinia;
    this.btnListaObjetos = btnListaObjetos;
    this.btnPanelesAction = btnPanelesAction;
    this.btnPaso2 = btnPaso2;
    this.btnPaso5 = btnPaso5;
    this.btnPuntosAnclas = btnPuntosAnclas;
    this.btnPuntosAnclasDos = btnPuntosAnclasDos;
    this.btnRightLinia = btnRightLinia;
    this.btnSubirLinia = btnSubirLinia;
    this.btnSuplemento = btnSuplemento;
    this.btnToggleBoundingBox = btnToggleBoundingBox;
    this.btnVolverPasoAtras = btnVolverPasoAtras;
    this.catalogoContainer = catalogoContainer;
    this.catalogoToolbar = catalogoToolbar;
    this.etSearchCatalogo = etSearchCatalogo;
    this.glSurfaceAr = glSurfaceAr;
    this.joystick = joystick;
    this.panelBtn = panelBtn;
    this.panelBtnUtilidades = panelBtnUtilidades;
    this.panelBtnUtilidadesDos = panelBtnUtilidadesDos;
    this.panelBtnsEdit = panelBtnsEdit;
    this.panelDesde = panelDesde;
    this.panelEditor = panelEditor;
    this.panelInstrucciones = panelInstrucciones;
    this.panelListaObjetos = panelListaObjetos;
    this.panelMeasurements = panelMeasurements;
    this.panelPaneles = panelPaneles;
    this.panelPanelesActions = panelPanelesActions;
    this.panelPrincipal = panelPrincipal;
    this.panelSegundario = panelSegundario;
    this.panelTeclado = panelTeclado;
    this.panelTeclado2 = panelTeclado2;
    this.progressBarCatalogo = progressBarCatalogo;
    this.rvCatalogo = rvCatalogo;
    this.rvSubcategories = rvSubcategories;
    this.searchLayout = searchLayout;
    this.tabCategories = tabCategories;
    this.tvErrorCatalogo = tvErrorCatalogo;
    this.tvErrores = tvErrores;
    this.tvExitos = tvExitos;
    this.tvInstrucciones = tvInstrucciones;
    this.tvMeasurement = tvMeasurement;
    this.tvMeasurements = tvMeasurements;
  }

  /**
   * Narrows the return type of ViewBinding.getRoot from View to ConstraintLayout, so callers get
   * the layout type without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentArDepthBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so LayoutInflater has no parent to build layout params for the root
    // from, and the layout_ attributes on the root element are not applied.
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, because the view is then added to parent
   * directly.
   */
  @NonNull
  public static FragmentArDepthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching, so the returned View is the
    // layout's own root and not the parent; parent is still passed so the root's layout params are
    // built for that parent's type.
    View root = inflater.inflate(R.layout.fragment_ar_depth, parent, false);
    // Attaching by hand after inflation keeps root pointing at the layout root, which bind needs
    // as the view to search from.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing ID fails inside bind only after attaching, so a failed call can still leave the
    // new view added to parent.
    return bind(root);
  }

  /**
   * Accepts a view that is already inflated; rootView must be a ConstraintLayout or the final cast
   * fails with ClassCastException.
   */
  @NonNull
  public static FragmentArDepthBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one aborts with its ID.
    int id;
    // A labelled block in place of nested ifs: any failed lookup jumps past the return to the
    // throw below, while success returns from inside the block, so code after the block runs only
    // on failure.
    missingId: {
      // id is set before each lookup so that, when a break happens, it still holds the ID that was
      // missing. Example: if the first two views are found but R.id.btnAlturaEspacio is not, id
      // keeps that value, the remaining 50 lookups never run and the message names that entry.
      id = R.id.btnAddDoor;
      // findChildViewById searches the root's children and their subtrees, not the root itself;
      // the result is cast to Button at this assignment, so a view of an unrelated class with this
      // ID fails with ClassCastException and not with the missing-view message.
      Button btnAddDoor = ViewBindings.findChildViewById(rootView, id);
      // The same null check follows every lookup; since IDs are tried in alphabetical order of
      // their names, when several are missing the message names the first of them in that order.
      if (btnAddDoor == null) {
        break missingId;
      }

      id = R.id.btnAddPoint;
      Button btnAddPoint = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPoint == null) {
        break missingId;
      }

      id = R.id.btnAlturaEspacio;
      Button btnAlturaEspacio = ViewBindings.findChildViewById(rootView, id);
      if (btnAlturaEspacio == null) {
        break missingId;
      }

      id = R.id.btnAsignarEspacios;
      Button btnAsignarEspacios = ViewBindings.findChildViewById(rootView, id);
      if (btnAsignarEspacios == null) {
        break missingId;
      }

      id = R.id.btnBajarLinia;
      // Declared as ImageButton to match the field, so the view with this ID must be an
      // ImageButton; a plain Button here would fail at the cast.
      ImageButton btnBajarLinia = ViewBindings.findChildViewById(rootView, id);
      if (btnBajarLinia == null) {
        break missingId;
      }

      id = R.id.btnEdit1;
      Button btnEdit1 = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit1 == null) {
        break missingId;
      }

      id = R.id.btnEdit2;
      Button btnEdit2 = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit2 == null) {
        break missingId;
      }

      id = R.id.btnEdit3;
      Button btnEdit3 = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit3 == null) {
        break missingId;
      }

      id = R.id.btnEdit4;
      Button btnEdit4 = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit4 == null) {
        break missingId;
      }

      id = R.id.btnEdit5;
      Button btnEdit5 = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit5 == null) {
        break missingId;
      }

      id = R.id.btnLeftLinia;
      ImageButton btnLeftLinia = ViewBindings.findChildViewById(rootView, id);
      if (btnLeftLinia == null) {
        break missingId;
      }

      id = R.id.btnListaObjetos;
      Button btnListaObjetos = ViewBindings.findChildViewById(rootView, id);
      if (btnListaObjetos == null) {
        break missingId;
      }

      id = R.id.btnPanelesAction;
      Button btnPanelesAction = ViewBindings.findChildViewById(rootView, id);
      if (btnPanelesAction == null) {
        break missingId;
      }

      id = R.id.btnPaso2;
      Button btnPaso2 = ViewBindings.findChildViewById(rootView, id);
      if (btnPaso2 == null) {
        break missingId;
      }

      id = R.id.btnPaso5;
      Button btnPaso5 = ViewBindings.findChildViewById(rootView, id);
      if (btnPaso5 == null) {
        break missingId;
      }

      id = R.id.btnPuntosAnclas;
      Button btnPuntosAnclas = ViewBindings.findChildViewById(rootView, id);
      if (btnPuntosAnclas == null) {
        break missingId;
      }

      id = R.id.btnPuntosAnclasDos;
      Button btnPuntosAnclasDos = ViewBindings.findChildViewById(rootView, id);
      if (btnPuntosAnclasDos == null) {
        break missingId;
      }

      id = R.id.btnRightLinia;
      ImageButton btnRightLinia = ViewBindings.findChildViewById(rootView, id);
      if (btnRightLinia == null) {
        break missingId;
      }

      id = R.id.btnSubirLinia;
      ImageButton btnSubirLinia = ViewBindings.findChildViewById(rootView, id);
      if (btnSubirLinia == null) {
        break missingId;
      }

      id = R.id.btnSuplemento;
      Button btnSuplemento = ViewBindings.findChildViewById(rootView, id);
      if (btnSuplemento == null) {
        break missingId;
      }

      id = R.id.btnToggleBoundingBox;
      Button btnToggleBoundingBox = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleBoundingBox == null) {
        break missingId;
      }

      id = R.id.btnVolverPasoAtras;
      Button btnVolverPasoAtras = ViewBindings.findChildViewById(rootView, id);
      if (btnVolverPasoAtras == null) {
        break missingId;
      }

      // Nested views are found as well, since the search covers whole subtrees below the root; if
      // two views share an ID, whichever findViewById reaches first is used.
      id = R.id.catalogoContainer;
      ConstraintLayout catalogoContainer = ViewBindings.findChildViewById(rootView, id);
      if (catalogoContainer == null) {
        break missingId;
      }

      id = R.id.catalogoToolbar;
      MaterialToolbar catalogoToolbar = ViewBindings.findChildViewById(rootView, id);
      if (catalogoToolbar == null) {
        break missingId;
      }

      id = R.id.etSearchCatalogo;
      TextInputEditText etSearchCatalogo = ViewBindings.findChildViewById(rootView, id);
      if (etSearchCatalogo == null) {
        break missingId;
      }

      // Found like any other view; nothing here starts or pauses the surface.
      id = R.id.glSurfaceAr;
      GLSurfaceView glSurfaceAr = ViewBindings.findChildViewById(rootView, id);
      if (glSurfaceAr == null) {
        break missingId;
      }

      id = R.id.joystick;
      // The cast to the app's JoystickView happens at this assignment, so a view of another class
      // with this ID fails here with ClassCastException.
      JoystickView joystick = ViewBindings.findChildViewById(rootView, id);
      if (joystick == null) {
        break missingId;
      }

      id = R.id.panelBtn;
      ConstraintLayout panelBtn = ViewBindings.findChildViewById(rootView, id);
      if (panelBtn == null) {
        break missingId;
      }

      id = R.id.panelBtnUtilidades;
      ConstraintLayout panelBtnUtilidades = ViewBindings.findChildViewById(rootView, id);
      if (panelBtnUtilidades == null) {
        break missingId;
      }

      id = R.id.panelBtnUtilidadesDos;
      ConstraintLayout panelBtnUtilidadesDos = ViewBindings.findChildViewById(rootView, id);
      if (panelBtnUtilidadesDos == null) {
        break missingId;
      }

      id = R.id.panelBtnsEdit;
      // HorizontalScrollView, not ConstraintLayout, matching the field type; changing the layout's
      // element type for this ID needs the same change here and in the field.
      HorizontalScrollView panelBtnsEdit = ViewBindings.findChildViewById(rootView, id);
      if (panelBtnsEdit == null) {
        break missingId;
      }

      id = R.id.panelDesde;
      ConstraintLayout panelDesde = ViewBindings.findChildViewById(rootView, id);
      if (panelDesde == null) {
        break missingId;
      }

      id = R.id.panelEditor;
      HorizontalScrollView panelEditor = ViewBindings.findChildViewById(rootView, id);
      if (panelEditor == null) {
        break missingId;
      }

      id = R.id.panelInstrucciones;
      ConstraintLayout panelInstrucciones = ViewBindings.findChildViewById(rootView, id);
      if (panelInstrucciones == null) {
        break missingId;
      }

      id = R.id.panelListaObjetos;
      ConstraintLayout panelListaObjetos = ViewBindings.findChildViewById(rootView, id);
      if (panelListaObjetos == null) {
        break missingId;
      }

      id = R.id.panelMeasurements;
      ConstraintLayout panelMeasurements = ViewBindings.findChildViewById(rootView, id);
      if (panelMeasurements == null) {
        break missingId;
      }

      id = R.id.panelPaneles;
      ConstraintLayout panelPaneles = ViewBindings.findChildViewById(rootView, id);
      if (panelPaneles == null) {
        break missingId;
      }

      id = R.id.panelPanelesActions;
      ConstraintLayout panelPanelesActions = ViewBindings.findChildViewById(rootView, id);
      if (panelPanelesActions == null) {
        break missingId;
      }

      id = R.id.panelPrincipal;
      ConstraintLayout panelPrincipal = ViewBindings.findChildViewById(rootView, id);
      if (panelPrincipal == null) {
        break missingId;
      }

      id = R.id.panelSegundario;
      ConstraintLayout panelSegundario = ViewBindings.findChildViewById(rootView, id);
      if (panelSegundario == null) {
        break missingId;
      }

      id = R.id.panelTeclado;
      ConstraintLayout panelTeclado = ViewBindings.findChildViewById(rootView, id);
      if (panelTeclado == null) {
        break missingId;
      }

      id = R.id.panelTeclado2;
      ConstraintLayout panelTeclado2 = ViewBindings.findChildViewById(rootView, id);
      if (panelTeclado2 == null) {
        break missingId;
      }

      id = R.id.progressBarCatalogo;
      ProgressBar progressBarCatalogo = ViewBindings.findChildViewById(rootView, id);
      if (progressBarCatalogo == null) {
        break missingId;
      }

      id = R.id.rvCatalogo;
      RecyclerView rvCatalogo = ViewBindings.findChildViewById(rootView, id);
      if (rvCatalogo == null) {
        break missingId;
      }

      id = R.id.rvSubcategories;
      RecyclerView rvSubcategories = ViewBindings.findChildViewById(rootView, id);
      if (rvSubcategories == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      // Fully qualified type as in the field declaration; it is the same class the TextInputLayout
      // import names.
      com.google.android.material.textfield.TextInputLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.tabCategories;
      com.google.android.material.tabs.TabLayout tabCategories = ViewBindings.findChildViewById(rootView, id);
      if (tabCategories == null) {
        break missingId;
      }

      id = R.id.tvErrorCatalogo;
      TextView tvErrorCatalogo = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorCatalogo == null) {
        break missingId;
      }

      id = R.id.tvErrores;
      TextView tvErrores = ViewBindings.findChildViewById(rootView, id);
      if (tvErrores == null) {
        break missingId;
      }

      id = R.id.tvExitos;
      TextView tvExitos = ViewBindings.findChildViewById(rootView, id);
      if (tvExitos == null) {
        break missingId;
      }

      id = R.id.tvInstrucciones;
      TextView tvInstrucciones = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrucciones == null) {
        break missingId;
      }

      id = R.id.tvMeasurement;
      TextView tvMeasurement = ViewBindings.findChildViewById(rootView, id);
      if (tvMeasurement == null) {
        break missingId;
      }

      // The last of the 53 lookups; reaching the line after its check means every local holds a
      // non-null view.
      id = R.id.tvMeasurements;
      TextView tvMeasurements = ViewBindings.findChildViewById(rootView, id);
      if (tvMeasurements == null) {
        break missingId;
      }

      // The cast of rootView is unchecked until here, so a non-ConstraintLayout root is reported
      // only after all 53 lookups succeed.
      return new FragmentArDepthBinding((ConstraintLayout) rootView, btnAddDoor, btnAddPoint,
          btnAlturaEspacio, btnAsignarEspacios, btnBajarLinia, btnEdit1, btnEdit2, btnEdit3,
          btnEdit4, btnEdit5, btnLeftLinia, btnListaObjetos, btnPanelesAction, btnPaso2, btnPaso5,
          btnPuntosAnclas, btnPuntosAnclasDos, btnRightLinia, btnSubirLinia, btnSuplemento,
          btnToggleBoundingBox, btnVolverPasoAtras, catalogoContainer, catalogoToolbar,
          etSearchCatalogo, glSurfaceAr, joystick, panelBtn, panelBtnUtilidades,
          panelBtnUtilidadesDos, panelBtnsEdit, panelDesde, panelEditor, panelInstrucciones,
          panelListaObjetos, panelMeasurements, panelPaneles, panelPanelesActions, panelPrincipal,
          panelSegundario, panelTeclado, panelTeclado2, progressBarCatalogo, rvCatalogo,
          rvSubcategories, searchLayout, tabCategories, tvErrorCatalogo, tvErrores, tvExitos,
          tvInstrucciones, tvMeasurement, tvMeasurements);
    }
    // Reached only through a break, so id holds the ID that failed; getResourceName turns the int
    // into its package-qualified name, which makes the message readable where the raw int would
    // not be.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException with the name of the first missing ID;
    // no binding is returned or partly built in that case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
