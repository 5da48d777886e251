/*
 * Binds the views of the fragment_ver3d layout to typed final fields, so callers reach them
 * without repeated id lookups. Both inflate overloads inflate the layout and hand its root to
 * bind. bind looks up each required id in a fixed order inside a labeled block, and builds an
 * instance only if every lookup finds a view. The first id with no view breaks out of the block,
 * and bind then throws a NullPointerException naming that id's resource. A built instance holds
 * the CoordinatorLayout root, returned by getRoot, plus one reference per view, and none of them
 * changes after construction.
 */
package com.syrotor.app.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.syrotor.app.R;

/**
 * Meets the ViewBinding contract by returning from getRoot the CoordinatorLayout given to the
 * private constructor. Instances come only from bind, called directly or through inflate.
 */
public final class FragmentVer3dBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, so callers go through the ViewBinding method to get
   * the root.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public view field is final and set once in the constructor. bind passes a found view for
   * each one, so code holding a binding can use them without null checks.
   */
  @NonNull
  public final LinearLayout bottomControls;

  @NonNull
  public final LinearLayout bottomSheetMaterialPared;

  @NonNull
  public final LinearLayout bottomSheetMaterialSuelo;

  @NonNull
  public final LinearLayout bottomSheetObjects;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnCloseMaterialPared;

  @NonNull
  public final MaterialButton btnCloseMaterialSuelo;

  @NonNull
  public final MaterialButton btnCloseObjects;

  /**
   * The declared type matters. If the layout puts a view of another class under this id, the
   * assignment in bind fails with a ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final Button btnMaterialPared;

  @NonNull
  public final Button btnMaterialSuelo;

  @NonNull
  public final Button btnObjetos3D;

  @NonNull
  public final Button btnSuperficie;

  @NonNull
  public final ImageButton btnToggleTools;

  @NonNull
  public final Chip chipFirstPerson;

  @NonNull
  public final ChipGroup chipGroupViewMode;

  @NonNull
  public final Chip chipOrbit;

  @NonNull
  public final Chip chipTop2D;

  @NonNull
  public final TextInputEditText etSearchObjects;

  /**
   * Held like any other field. Nothing here sets up the GLSurfaceView, so renderer and lifecycle
   * calls are left to whoever holds the binding.
   */
  @NonNull
  public final GLSurfaceView glSurfaceView3D;

  /**
   * loadingContainer, loadingContainerr and loadingOverlay are three distinct ids, and bind
   * requires all of them. Dropping any one from the layout makes bind throw.
   */
  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final FrameLayout loadingContainerr;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout manipulationButtons;

  @NonNull
  public final HorizontalScrollView manipulationPanel;

  /**
   * Four RecyclerViews are bound. No adapter or layout manager is set on any of them here.
   */
  @NonNull
  public final RecyclerView recyclerMaterialPared;

  @NonNull
  public final RecyclerView recyclerMaterialSuelo;

  @NonNull
  public final RecyclerView recyclerObjects;

  @NonNull
  public final RecyclerView rvSubcategories;

  @NonNull
  public final TabLayout tabCategories;

  @NonNull
  public final LinearLayout toolsRow;

  @NonNull
  public final LinearLayout topToolBar;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvRoomName;

  /**
   * Private, so a binding exists only after all lookups in bind succeed. The arguments follow the
   * field order exactly, and swapping two of the same type would still compile but would wire the
   * wrong views.
   */
  private FragmentVer3dBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout bottomControls, @NonNull LinearLayout bottomSheetMaterialPared,
      @NonNull LinearLayout bottomSheetMaterialSuelo, @NonNull LinearLayout bottomSheetObjects,
      @NonNull ImageButton btnBack, @NonNull MaterialButton btnCloseMaterialPared,
      @NonNull MaterialButton btnCloseMaterialSuelo, @NonNull MaterialButton btnCloseObjects,
      @NonNull Button btnMaterialPared, @NonNull Button btnMaterialSuelo,
      @NonNull Button btnObjetos3D, @NonNull Button btnSuperficie,
      @NonNull ImageButton btnToggleTools, @NonNull Chip chipFirstPerson,
      @NonNull ChipGroup chipGroupViewMode, @NonNull Chip chipOrbit, @NonNull Chip chipTop2D,
      @NonNull TextInputEditText etSearchObjects, @NonNull GLSurfaceView glSurfaceView3D,
      @NonNull FrameLayout loadingContainer, @NonNull FrameLayout loadingContainerr,
      @NonNull FrameLayout loadingOverlay, @NonNull LinearLayout manipulationButtons,
      @NonNull HorizontalScrollView manipulationPanel,
      @NonNull RecyclerView recyclerMaterialPared, @NonNull RecyclerView recyclerMaterialSuelo,
      @NonNull RecyclerView recyclerObjects, @NonNull RecyclerView rvSubcategories,
      @NonNull TabLayout tabCategories, @NonNull LinearLayout toolsRow,
      @NonNull LinearLayout topToolBar, @NonNull TextView tvInfo, @NonNull TextView tvRoomName) {
    // Only stores references. No listener, adapter or state is attached to any view.
    this.rootView = rootView;
    this.bottomControls = bottomControls;
    this.bottomSheetMaterialPared = bottomSheetMaterialPared;
    this.bottomSheetMaterialSuelo = bottomSheetMaterialSuelo;
    this.bottomSheetObjects = bottomSheetObjects;
    this.btnBack = btnBack;
    this.btnCloseMaterialPared = btnCloseMaterialPared;
    this.btnCloseMaterialSuelo = btnCloseMaterialSuelo;
    this.btnCloseObjects = btnCloseObjects;
    this.btnMaterialPared = btnMaterialPared;
    this.btnMaterialSuelo = btnMaterialSuelo;
    this.btnObjetos3D = btnObjetos3D;
    this.btnSuperficie = btnSuperficie;
    this.btnToggleTools = btnToggleTools;
    this.chipFirstPerson = chipFirstPerson;
    this.chipGroupViewMode = chipGroupViewMode;
    this.chipOrbit = chipOrbit;
    this.chipTop2D = chipTop2D;
    this.etSearchObjects = etSearchObjects;
    this.glSurfaceView3D = glSurfaceView3D;
    this.loadingContainer = loadingContainer;
    this.loadingContainerr = loadingContainerr;
    this.loadingOverlay = loadingOverlay;
    this.manipulationButtons = manipulationButtons;
    this.manipulationPanel = manipulationPanel;
    this.recyclerMaterialPared = recyclerMaterialPared;
    this.recyclerMaterialSuelo = recyclerMaterialSuelo;
    this.recyclerObjects = recyclerObjects;
    this.rvSubcategories = rvSubcategories;
    this.tabCategories = tabCategories;
    this.toolsRow = toolsRow;
    this.topToolBar = topToolBar;
    this.tvInfo = tvInfo;
    this.tvRoomName = tvRoomName;
  }

  /**
   * Returns the same CoordinatorLayout instance on every call, the one bind received.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters from the XML are not resolved against
   * a container. Use the three-argument form when the parent is known.
   */
  @NonNull
  public static FragmentVer3dBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so LayoutInflater returns the layout root itself,
   * which is what bind needs. The parent still supplies layout params, and any attaching is done
   * afterwards through addView.
   */
  @NonNull
  public static FragmentVer3dBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_ver3d, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing required view surfaces here as the exception thrown by bind.
    return bind(root);
  }

  /**
   * Expects the layout root, not a descendant. The result is cast to CoordinatorLayout, and each
   * id is looked up among the views under rootView.
   */
  @NonNull
  public static FragmentVer3dBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up. When a lookup fails, the block is left with id still
    // set to that failing id, which the code after the block reports.
    int id;
    // Labeled block: break missingId skips the return and jumps to the error path, so one exit
    // handles every absent view.
    missingId: {
      // Lookups run in this fixed order, so when several views are missing only the first is
      // named. If everything is absent, that is bottomControls.
      id = R.id.bottomControls;
      LinearLayout bottomControls = ViewBindings.findChildViewById(rootView, id);
      if (bottomControls == null) {
        break missingId;
      }

      id = R.id.bottomSheetMaterialPared;
      LinearLayout bottomSheetMaterialPared = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetMaterialPared == null) {
        break missingId;
      }

      id = R.id.bottomSheetMaterialSuelo;
      LinearLayout bottomSheetMaterialSuelo = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetMaterialSuelo == null) {
        break missingId;
      }

      id = R.id.bottomSheetObjects;
      LinearLayout bottomSheetObjects = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetObjects == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCloseMaterialPared;
      MaterialButton btnCloseMaterialPared = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseMaterialPared == null) {
        break missingId;
      }

      id = R.id.btnCloseMaterialSuelo;
      MaterialButton btnCloseMaterialSuelo = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseMaterialSuelo == null) {
        break missingId;
      }

      id = R.id.btnCloseObjects;
      MaterialButton btnCloseObjects = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseObjects == null) {
        break missingId;
      }

      id = R.id.btnMaterialPared;
      Button btnMaterialPared = ViewBindings.findChildViewById(rootView, id);
      if (btnMaterialPared == null) {
        break missingId;
      }

      id = R.id.btnMaterialSuelo;
      Button btnMaterialSuelo = ViewBindings.findChildViewById(rootView, id);
      if (btnMaterialSuelo == null) {
        break missingId;
      }

      id = R.id.btnObjetos3D;
      Button btnObjetos3D = ViewBindings.findChildViewById(rootView, id);
      if (btnObjetos3D == null) {
        break missingId;
      }

      id = R.id.btnSuperficie;
      Button btnSuperficie = ViewBindings.findChildViewById(rootView, id);
      if (btnSuperficie == null) {
        break missingId;
      }

      id = R.id.btnToggleTools;
      ImageButton btnToggleTools = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleTools == null) {
        break missingId;
      }

      // The chip group and its three chips use separate ids, and each needs its own view in the
      // layout.
      id = R.id.chipFirstPerson;
      Chip chipFirstPerson = ViewBindings.findChildViewById(rootView, id);
      if (chipFirstPerson == null) {
        break missingId;
      }

      id = R.id.chipGroupViewMode;
      ChipGroup chipGroupViewMode = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupViewMode == null) {
        break missingId;
      }

      id = R.id.chipOrbit;
      Chip chipOrbit = ViewBindings.findChildViewById(rootView, id);
      if (chipOrbit == null) {
        break missingId;
      }

      id = R.id.chipTop2D;
      Chip chipTop2D = ViewBindings.findChildViewById(rootView, id);
      if (chipTop2D == null) {
        break missingId;
      }

      id = R.id.etSearchObjects;
      TextInputEditText etSearchObjects = ViewBindings.findChildViewById(rootView, id);
      if (etSearchObjects == null) {
        break missingId;
      }

      // A missing glSurfaceView3D stops binding here, before the loading containers, recyclers and
      // text views are checked.
      id = R.id.glSurfaceView3D;
      GLSurfaceView glSurfaceView3D = ViewBindings.findChildViewById(rootView, id);
      if (glSurfaceView3D == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.loadingContainerr;
      FrameLayout loadingContainerr = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainerr == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.manipulationButtons;
      LinearLayout manipulationButtons = ViewBindings.findChildViewById(rootView, id);
      if (manipulationButtons == null) {
        break missingId;
      }

      id = R.id.manipulationPanel;
      HorizontalScrollView manipulationPanel = ViewBindings.findChildViewById(rootView, id);
      if (manipulationPanel == null) {
        break missingId;
      }

      id = R.id.recyclerMaterialPared;
      RecyclerView recyclerMaterialPared = ViewBindings.findChildViewById(rootView, id);
      if (recyclerMaterialPared == null) {
        break missingId;
      }

      id = R.id.recyclerMaterialSuelo;
      RecyclerView recyclerMaterialSuelo = ViewBindings.findChildViewById(rootView, id);
      if (recyclerMaterialSuelo == null) {
        break missingId;
      }

      id = R.id.recyclerObjects;
      RecyclerView recyclerObjects = ViewBindings.findChildViewById(rootView, id);
      if (recyclerObjects == null) {
        break missingId;
      }

      id = R.id.rvSubcategories;
      RecyclerView rvSubcategories = ViewBindings.findChildViewById(rootView, id);
      if (rvSubcategories == null) {
        break missingId;
      }

      id = R.id.tabCategories;
      TabLayout tabCategories = ViewBindings.findChildViewById(rootView, id);
      if (tabCategories == null) {
        break missingId;
      }

      id = R.id.toolsRow;
      LinearLayout toolsRow = ViewBindings.findChildViewById(rootView, id);
      if (toolsRow == null) {
        break missingId;
      }

      id = R.id.topToolBar;
      LinearLayout topToolBar = ViewBindings.findChildViewById(rootView, id);
      if (topToolBar == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      // Last of the 33 lookups. Reaching the return below means every one of them found a view.
      id = R.id.tvRoomName;
      TextView tvRoomName = ViewBindings.findChildViewById(rootView, id);
      if (tvRoomName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CoordinatorLayout, for example
      // when bind is handed a child view instead of the layout root.
      return new FragmentVer3dBinding((CoordinatorLayout) rootView, bottomControls,
          bottomSheetMaterialPared, bottomSheetMaterialSuelo, bottomSheetObjects, btnBack,
          btnCloseMaterialPared, btnCloseMaterialSuelo, btnCloseObjects, btnMaterialPared,
          btnMaterialSuelo, btnObjetos3D, btnSuperficie, btnToggleTools, chipFirstPerson,
          chipGroupViewMode, chipOrbit, chipTop2D, etSearchObjects, glSurfaceView3D,
          loadingContainer, loadingContainerr, loadingOverlay, manipulationButtons,
          manipulationPanel, recyclerMaterialPared, recyclerMaterialSuelo, recyclerObjects,
          rvSubcategories, tabCategories, toolsRow, topToolBar, tvInfo, tvRoomName);
    }
    // Gives the full resource name in package:type/entry form, such as
    // "com.syrotor.app:id/tvInfo", so the message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only after a break, since a full set of lookups returns first. Example: if only
    // tvInfo is absent, the message ends with tvInfo's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
