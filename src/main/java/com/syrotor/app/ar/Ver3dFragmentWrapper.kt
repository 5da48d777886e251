/*
 * Shows a stored room in a GLSurfaceView through RoomViewerRenderer and layers the editing tools
 * on top. These are view-mode chips, touch gestures, bottom sheets for catalogue objects and for
 * floor and wall materials, and Compose overlays for the catalogue and the budget. onViewCreated
 * loads the room by id, finishing the activity if it is missing, and wires the renderer and every
 * setup step. It then uses one coroutine to apply saved textures, fill the material lists and
 * catalogue, and restore saved objects, which needs the catalogue loaded first. Placing an object
 * takes two steps: onCatalogoItemSelected loads the model and enters placement mode, and the next
 * tap turns screen coordinates into a floor position. Material changes and guardarTodo write the
 * room back through roomRepository. Payment goes either through a Stripe PaymentSheet registered
 * in onCreate or through a signed Redsys form in a WebView.
 */
package com.syrotor.app.ar

import android.app.Dialog
import android.graphics.Color
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.syrotor.app.R
import com.syrotor.app.ar.model.MaterialParedItem
import com.syrotor.app.ar.model.MaterialSueloItem
import com.syrotor.app.ar.rendering.ObjLoader
import com.syrotor.app.ar.rendering.ObjModel
import com.syrotor.app.ar.rendering.PlacedCatalogoObject
import com.syrotor.app.ar.rendering.RoomViewerRenderer
import com.syrotor.app.ar.repository.MaterialParedRepository
import com.syrotor.app.ar.repository.MaterialSueloRepository
import com.syrotor.app.databinding.FragmentVer3dBinding
import com.syrotor.app.ui.adapters.CatalogoAdapter
import com.syrotor.app.ui.adapters.MaterialParedAdapter
import com.syrotor.app.ui.adapters.MaterialSueloAdapter
import com.syrotor.app.ui.adapters.SubcategoryAdapter
import com.syrotor.app.ui.theme.SyroTorTheme
import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.model.PlacedObject3D
import com.syrotor.shared.data.model.Room3DModel
import com.syrotor.shared.data.network.SessionStorage
import com.syrotor.shared.data.repository.CatalogoRepository
import com.syrotor.shared.data.repository.RoomRepository
import com.syrotor.shared.presentation.viewmodel.MaterialParedResuelto
import com.syrotor.shared.presentation.viewmodel.RedsysPresupuestoData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import kotlin.jvm.internal.Ref
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Visor 3D de un espacio (room_id en los argumentos): la habitación con RoomViewerRenderer,
 * modos de vista, materiales de suelo y pared, objetos del catálogo, "guardar todo" y presupuesto.
 */
class Ver3dFragmentWrapper : Fragment() {

    internal val TAG = "Ver3dFragmentWrapper"

    /**
     * Non-null only between onCreateView and onDestroyView. The getter's !! throws outside that
     * window.
     */
    private var _binding: FragmentVer3dBinding? = null
    private val binding get() = _binding!!

    // ── Repositorios ──────────────────────────────────────────────────────────
    internal val roomRepository: RoomRepository by lazy(RoomRepositoryProvider(this, null, null))
    private val sessionStorage: SessionStorage by lazy(SessionStorageProvider(this, null, null))
    private val catalogoRepository: CatalogoRepository by inject()
    /**
     * Both repositories are created directly, not injected. SavedTexturesApplier reads them
     * through this fragment.
     */
    internal val materialSueloRepository = MaterialSueloRepository()
    internal val materialParedRepository = MaterialParedRepository()

    // ── Sala y render ─────────────────────────────────────────────────────────
    internal var currentRoom: Room3DModel? = null
    /**
     * Assigned in onViewCreated only after the room is found. Before that, or after the early
     * return for a missing room, any access throws.
     */
    internal lateinit var renderer: RoomViewerRenderer
    internal lateinit var glSurface: GLSurfaceView
    internal lateinit var loadingContainer: View
    internal lateinit var modelLoadingContainer: View

    // ── Colocación de objetos ─────────────────────────────────────────────────
    internal var isLoadingModel = false
    /**
     * While true, onTap sends taps to colocarEn instead of wall or object selection.
     */
    internal var isPlacementMode = false
    /**
     * colocarEn ignores taps while this is null, and placement mode stays on until a tap finds it
     * set.
     */
    internal var currentLoadedModel: ObjModel? = null
    private var selectedCatalogoItem: CatalogoItem? = null
    /**
     * When true, one-finger drags move the selected object instead of the camera.
     * cerrarManipulacion clears it.
     */
    private var moverObjeto = false

    // ── Catálogo ──────────────────────────────────────────────────────────────
    internal val allCatalogoItemsState = mutableStateOf<List<CatalogoItem>>(emptyList())
    /**
     * Starts empty. While it is empty, restaurarObjetos counts every saved object as failed, and
     * toPlacedObject3D leaves catalogoItem null.
     */
    internal var allCatalogoItems: List<CatalogoItem> = emptyList()
    internal lateinit var catalogoAdapter: CatalogoAdapter
    private lateinit var subcategoryAdapter: SubcategoryAdapter
    internal lateinit var catalogoComposeView: ComposeView
    internal val mostrarCatalogo = mutableStateOf(false)
    internal var catalogoComposeAbierto = false
    internal var objectsBS: BottomSheetBehavior<*>? = null
    private var categoriaSel: String? = null
    private var subcategoriaSel = ""

    // ── Materiales ────────────────────────────────────────────────────────────
    private lateinit var sueloBS: BottomSheetBehavior<*>
    private lateinit var paredBS: BottomSheetBehavior<*>
    /**
     * Clicks on either list call back into this fragment. abrirPresupuesto reads material prices
     * from their current lists, so no prices are found until the lists are loaded.
     */
    private val sueloAdapter = MaterialSueloAdapter { onMaterialSueloClick(it) }
    private val paredAdapter = MaterialParedAdapter { onMaterialParedClick(it) }
    /**
     * Toggled by btnSuperficie. While it is on and placement is off, taps pick a wall.
     */
    internal var isWallSelectionMode = false
    internal var currentParedMaterial: MaterialParedItem? = null

    // ── Guardar ───────────────────────────────────────────────────────────────
    internal lateinit var btnGuardarTodo: Button
    /**
     * Starts from the room's saved objects and is refreshed from the renderer in abrirPresupuesto
     * and guardarTodo.
     */
    internal val placedObjectsState = mutableStateOf<List<PlacedObject3D>>(emptyList())

    // ── Presupuesto y pago ────────────────────────────────────────────────────
    internal val floorMatPresupuesto = mutableStateOf<Pair<String, Double>?>(null)
    internal val paredesMatPresupuesto = mutableStateOf<List<MaterialParedResuelto>>(emptyList())
    internal val mostrarPresupuesto = mutableStateOf(false)
    internal lateinit var presupuestoComposeView: ComposeView
    internal var stripeOnConfirmed: ((String) -> Unit)? = null
    /**
     * Must hold the client secret of the sheet being shown, because the completion callback
     * derives the PaymentIntent id from it.
     */
    internal var stripeClientSecretLocal: String? = null
    /**
     * Created in onCreate because PaymentSheet registers for an activity result, which has to
     * happen before the fragment is started.
     */
    internal lateinit var paymentSheet: PaymentSheet

    /**
     * Holds every bottom sheet, both the layout ones and the ones crearHoja creates. mostrarHoja
     * hides all but one, and allSheetsHidden checks them all.
     */
    private val sheets = mutableListOf<BottomSheetBehavior<*>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pago completado: se confirma con el id del PaymentIntent (el client secret hasta "_secret_")
        paymentSheet = PaymentSheet(this) { result ->
            if (result is PaymentSheetResult.Completed) {
                // A cancelled or failed result, a null secret or a null callback confirms nothing.
                stripeClientSecretLocal?.let { stripeOnConfirmed?.invoke(it.substringBefore("_secret_")) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentVer3dBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        glSurface = binding.glSurfaceView3D
        loadingContainer = binding.loadingContainer
        modelLoadingContainer = binding.loadingContainerr

        val room = roomRepository.getRoomById(arguments?.getString(Ver3dActivity.EXTRA_ROOM_ID).orEmpty())
        // On a missing room nothing below runs, so renderer and the other lateinit members stay
        // unassigned.
        if (room == null) {
            Toast.makeText(requireContext(), "Habitación no encontrada", Toast.LENGTH_LONG).show()
            requireActivity().finish()
            return
        }
        currentRoom = room
        // The budget list shows the saved objects until the renderer's own list is read.
        placedObjectsState.value = room.placedObjects
        binding.tvRoomName.text = room.name

        // The renderer gets the room when it is constructed. The client version is set before
        // setRenderer, as GLSurfaceView requires, and setRenderer may be called only once.
        renderer = RoomViewerRenderer(requireContext(), room)
        glSurface.setEGLContextClientVersion(2)
        glSurface.preserveEGLContextOnPause = true
        glSurface.setRenderer(renderer)
        glSurface.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY

        // setupBotones only captures the sheet behaviors inside click lambdas, so it can run
        // before setupHojas creates them.
        setupBotones()
        setupModosVista()
        setupTactil()
        setupHojas()
        setupCatalogo()
        setupPresupuesto()

        // Texturas guardadas, catálogo y objetos guardados de la sala
        loadingContainer.visibility = View.VISIBLE
        // The steps run one after another in this coroutine. restaurarObjetos comes last because
        // it looks up items in the catalogue loaded just before it.
        viewLifecycleOwner.lifecycleScope.launch {
            // Saved textures are applied before the material lists load. SavedTexturesApplier
            // fetches its own copy of both lists.
            SavedTexturesApplier(room, this@Ver3dFragmentWrapper).applyTextures()
            materialSueloRepository.getMaterialSuelo().onSuccess { sueloAdapter.submitList(it) }
            materialParedRepository.getMaterialPared().onSuccess { paredAdapter.submitList(it) }
            catalogoRepository.getCatalogo()
                .onSuccess { items ->
                    restoreCatalogoItems(items)
                    setupCategorias(items)
                }
                .onFailure { Toast.makeText(requireContext(), "Error cargando catálogo: ${it.message}", Toast.LENGTH_LONG).show() }
            // If the catalogue failed to load, every saved object counts as failed here.
            restaurarObjetos(room)
        }
    }

    override fun onResume() {
        super.onResume()
        // GLSurfaceView needs onResume and onPause forwarded to start and stop its render thread.
        // The call is skipped when glSurface was never assigned.
        if (::glSurface.isInitialized) glSurface.onResume()
    }

    override fun onPause() {
        if (::glSurface.isInitialized) glSurface.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    // ── Barra superior y controles ────────────────────────────────────────────

    private fun setupBotones() {
        binding.btnBack.setOnClickListener { requireActivity().finish() }
        binding.btnToggleTools.setOnClickListener {
            binding.toolsRow.visibility = if (binding.toolsRow.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        // Both extra buttons are inserted at the toggle's current index. The result is save, then
        // €, then the toggle.
        btnGuardarTodo = Button(requireContext()).apply {
            text = "💾"
            setOnClickListener { guardarTodo() }
        }
        binding.topToolBar.addView(btnGuardarTodo, binding.topToolBar.indexOfChild(binding.btnToggleTools))
        binding.topToolBar.addView(Button(requireContext()).apply {
            text = "€"
            setOnClickListener { abrirPresupuesto() }
        }, binding.topToolBar.indexOfChild(binding.btnToggleTools))

        binding.btnObjetos3D.setOnClickListener { mostrarHoja(objectsBS) }
        // Pulsación larga: el catálogo completo en la lista Compose
        binding.btnObjetos3D.setOnLongClickListener {
            // The GL surface is made invisible while the full catalogue list is shown.
            viewLifecycleOwner.lifecycleScope.launch {
                setGLVisible(false)
                showCatalogoItems(allCatalogoItems)
            }
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            true
        }
        binding.btnMaterialSuelo.setOnClickListener { mostrarHoja(sueloBS) }
        binding.btnMaterialPared.setOnClickListener { mostrarHoja(paredBS) }
        binding.btnSuperficie.setOnClickListener {
            // Turning the mode off also clears the renderer's wall selection and hides the hint.
            isWallSelectionMode = !isWallSelectionMode
            if (!isWallSelectionMode) renderer.clearWallSelection()
            mostrarInfo(if (isWallSelectionMode) "Toca una pared para seleccionarla" else null)
        }

        // Botones del objeto seleccionado
        val acciones = listOf<Pair<String, () -> Unit>>(
            "✥ Mover" to { moverObjeto = !moverObjeto; mostrarInfo(if (moverObjeto) "Arrastra para mover el objeto" else null) },
            "⟲" to { renderer.rotateSelectedObject(-15f) },
            "⟳" to { renderer.rotateSelectedObject(15f) },
            "🎯" to { renderer.focusOnSelectedObject() },
            "🗑" to { renderer.deleteSelectedObject(); cerrarManipulacion() },
            "✕" to { renderer.deselectAll(); cerrarManipulacion() }
        )
        // Buttons are added in list order. ⟲ and ⟳ turn the selected object by −15 and +15 degrees
        // per press, and every click also requests a render.
        acciones.forEach { (texto, accion) ->
            binding.manipulationButtons.addView(Button(requireContext()).apply {
                text = texto
                setOnClickListener { accion(); glSurface.requestRender() }
            })
        }
    }

    private fun setupModosVista() {
        // Only the first checked id is read. No chip, or any chip other than these two, gives
        // orbit mode, which also calls resetOrbitToRoom.
        binding.chipGroupViewMode.setOnCheckedStateChangeListener { _, ids ->
            renderer.viewMode = when (ids.firstOrNull()) {
                R.id.chipFirstPerson -> RoomViewerRenderer.ViewMode.FIRST_PERSON
                R.id.chipTop2D -> RoomViewerRenderer.ViewMode.TOP_2D
                else -> RoomViewerRenderer.ViewMode.ORBIT.also { renderer.resetOrbitToRoom() }
            }
            glSurface.requestRender()
        }
    }

    // ── Gestos sobre la vista 3D ──────────────────────────────────────────────

    private fun setupTactil() {
        // In top view, height changes by (1 − scaleFactor) × 5, so spreading the fingers by 10%
        // (factor 1.1) gives −0.5. Other modes pass the inverse factor to zoomCamera, 1/1.1 ≈
        // 0.91.
        val escala = ScaleGestureDetector(requireContext(), object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                when (renderer.viewMode) {
                    RoomViewerRenderer.ViewMode.TOP_2D -> renderer.changeTopViewHeight((1f - detector.scaleFactor) * 5f)
                    else -> renderer.zoomCamera(1f / detector.scaleFactor)
                }
                return true
            }
        })
        // These are captured by the listener and kept between events. recorrido sums |dx| + |dy|
        // since the last ACTION_DOWN to tell taps from drags.
        var lastX = 0f
        var lastY = 0f
        var recorrido = 0f
        glSurface.setOnTouchListener { v, e ->
            escala.onTouchEvent(e)
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> { lastX = e.x; lastY = e.y; recorrido = 0f }
                MotionEvent.ACTION_MOVE -> if (e.pointerCount == 1) {
                    val dx = e.x - lastX
                    val dy = e.y - lastY
                    // For example, moves of (8, −5) and then (3, 2) add 13 and 5, so recorrido is
                    // 18 and the release still counts as a tap.
                    recorrido += Math.abs(dx) + Math.abs(dy)
                    // Dragging the object takes priority over every camera mode while moverObjeto
                    // is set.
                    when {
                        moverObjeto -> renderer.moveSelectedByScreenDelta(dx, dy)
                        renderer.viewMode == RoomViewerRenderer.ViewMode.ORBIT -> renderer.rotateCamera(dx, dy)
                        renderer.viewMode == RoomViewerRenderer.ViewMode.FIRST_PERSON -> renderer.rotateFirstPerson(dx, dy)
                        else -> renderer.panTopView(dx, dy)
                    }
                    lastX = e.x
                    lastY = e.y
                }
                // Less than 20 px of total travel counts as a tap. performClick lets accessibility
                // services see the click before onTap handles it.
                MotionEvent.ACTION_UP -> if (recorrido < 20f) {
                    v.performClick()
                    onTap(e.x, e.y)
                }
            }
            // Returning true keeps the rest of the gesture coming to this listener after
            // ACTION_DOWN.
            glSurface.requestRender()
            true
        }
    }

    /**
     * Priority runs placement, then wall selection, then object picking. In wall mode a miss (idx
     * below 0) does nothing, while with no mode active a miss closes the manipulation panel.
     */
    private fun onTap(x: Float, y: Float) {
        val w = glSurface.width
        val h = glSurface.height
        when {
            isPlacementMode -> colocarEn(x, y)
            isWallSelectionMode -> {
                val idx = renderer.selectWallAt(x, y, w, h)
                if (idx >= 0) {
                    // Walls are numbered from 1 for display, so index 0 appears as "Pared 1".
                    mostrarInfo("Pared ${idx + 1} seleccionada")
                    mostrarHoja(paredBS)
                }
            }
            // selectObjectAt both selects an object and reports whether one was hit, and a hit
            // shows the panel.
            renderer.selectObjectAt(x, y, w, h) -> binding.manipulationPanel.visibility = View.VISIBLE
            else -> cerrarManipulacion()
        }
    }

    private fun cerrarManipulacion() {
        moverObjeto = false
        binding.manipulationPanel.visibility = View.GONE
        mostrarInfo(null)
    }

    private fun mostrarInfo(texto: String?) {
        binding.tvInfo.text = texto
        binding.tvInfo.visibility = if (texto == null) View.GONE else View.VISIBLE
    }

    // ── Hojas inferiores ──────────────────────────────────────────────────────

    private fun setupHojas() {
        objectsBS = BottomSheetBehavior.from(binding.bottomSheetObjects)
        sueloBS = BottomSheetBehavior.from(binding.bottomSheetMaterialSuelo)
        paredBS = BottomSheetBehavior.from(binding.bottomSheetMaterialPared)
        // The three layout sheets are registered first, and crearHoja appends its own sheets to
        // the same list.
        sheets += listOf(objectsBS!!, sueloBS, paredBS)
        binding.btnCloseObjects.setOnClickListener { objectsBS?.state = BottomSheetBehavior.STATE_HIDDEN }
        binding.btnCloseMaterialSuelo.setOnClickListener { sueloBS.state = BottomSheetBehavior.STATE_HIDDEN }
        binding.btnCloseMaterialPared.setOnClickListener { paredBS.state = BottomSheetBehavior.STATE_HIDDEN }
        binding.recyclerMaterialSuelo.adapter = sueloAdapter
        binding.recyclerMaterialPared.adapter = paredAdapter

        // Hojas de información de la sala, creadas por código
        val (infoBS, infoHoja) = crearHoja()
        val tvInfoSala = texto(infoHoja)
        infoBS.addBottomSheetCallback(BsInfoSheetCallback(this, tvInfoSala))
        val (puertasBS, puertasHoja) = crearHoja()
        puertasBS.addBottomSheetCallback(BsPuertasSheetCallback(this, texto(puertasHoja), texto(puertasHoja, "Sin puertas")))
        val (ventanasBS, ventanasHoja) = crearHoja()
        ventanasBS.addBottomSheetCallback(BsVentanasSheetCallback(this, texto(ventanasHoja), texto(ventanasHoja, "Sin ventanas")))
        val (anclasBS, anclasHoja) = crearHoja()
        anclasBS.addBottomSheetCallback(AnclasBottomSheetCallback(this, texto(anclasHoja)))
        // The info sheet holds buttons that open the other three sheets, and mostrarHoja hides the
        // info sheet as each one opens.
        listOf("Puertas" to puertasBS, "Ventanas" to ventanasBS, "Anclas" to anclasBS).forEach { (nombre, bs) ->
            infoHoja.addView(Button(requireContext()).apply { text = nombre; setOnClickListener { mostrarHoja(bs) } })
        }
        binding.tvRoomName.setOnClickListener { mostrarHoja(infoBS) }
    }

    /**
     * Builds a hideable sheet that starts hidden and skips the collapsed state, so it is only ever
     * hidden or expanded. It is attached to the root CoordinatorLayout through its layout params
     * and registered in sheets.
     */
    private fun crearHoja(): Pair<BottomSheetBehavior<LinearLayout>, LinearLayout> {
        val hoja = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(48, 32, 48, 32)
        }
        val bs = BottomSheetBehavior<LinearLayout>().apply {
            isHideable = true
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }
        binding.root.addView(hoja, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { behavior = bs })
        sheets += bs
        return bs to hoja
    }

    /**
     * Creates a black 16sp label, appends it to the sheet in call order and returns it.
     */
    private fun texto(hoja: LinearLayout, inicial: String = ""): TextView =
        TextView(requireContext()).apply { text = inicial; setTextColor(Color.BLACK); textSize = 16f }.also { hoja.addView(it) }

    /**
     * The identity comparison keeps only that exact behavior open. Passing null hides every sheet.
     */
    private fun mostrarHoja(bs: BottomSheetBehavior<*>?) {
        sheets.filter { it !== bs }.forEach { it.state = BottomSheetBehavior.STATE_HIDDEN }
        bs?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    internal fun allSheetsHidden(): Boolean = sheets.all { it.state == BottomSheetBehavior.STATE_HIDDEN }

    /**
     * INVISIBLE instead of GONE keeps the surface's place in the layout.
     */
    internal fun setGLVisible(visible: Boolean) {
        glSurface.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    // ── Catálogo ──────────────────────────────────────────────────────────────

    private fun setupCatalogo() {
        catalogoAdapter = CatalogoAdapter(
            onColocar = { onCatalogoItemSelected(it) },
            onVerInfo = { mostrarInfoProducto(it) }
        )
        binding.recyclerObjects.adapter = catalogoAdapter
        subcategoryAdapter = SubcategoryAdapter { sub ->
            subcategoriaSel = sub
            filtrarCatalogo()
        }
        binding.rvSubcategories.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvSubcategories.adapter = subcategoryAdapter
        binding.etSearchObjects.doAfterTextChanged { filtrarCatalogo() }
        binding.tabCategories.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                categoriaSel = if (tab.position == 0) null else tab.text?.toString()
                subcategoriaSel = ""
                subcategoryAdapter.setSelectedSubcategory(null)
                subcategoryAdapter.submitList(categoriaSel?.let { catalogoRepository.getSubcategories(allCatalogoItems, it) }.orEmpty())
                filtrarCatalogo()
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        catalogoComposeView = ComposeView(requireContext()).apply {
            visibility = View.GONE
            setContent { SyroTorTheme { CatalogoOverlay() } }
        }
        binding.root.addView(catalogoComposeView, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun setupCategorias(items: List<CatalogoItem>) {
        binding.tabCategories.removeAllTabs()
        binding.tabCategories.addTab(binding.tabCategories.newTab().setText("Todos"))
        catalogoRepository.getCategories(items).forEach {
            binding.tabCategories.addTab(binding.tabCategories.newTab().setText(it))
        }
    }

    /**
     * Filters apply in order: category, then subcategory, then text search, each narrowing the
     * previous result. Blank search text skips the search.
     */
    private fun filtrarCatalogo() {
        var items = allCatalogoItems
        categoriaSel?.let { items = catalogoRepository.filterByCategory(items, it) }
        if (subcategoriaSel.isNotEmpty()) items = catalogoRepository.filterBySubcategory(items, subcategoriaSel)
        val query = binding.etSearchObjects.text?.toString().orEmpty()
        if (query.isNotBlank()) items = catalogoRepository.searchItems(items, query)
        catalogoAdapter.submitList(items)
    }

    private fun mostrarInfoProducto(item: CatalogoItem) {
        // A new dialog and ComposeView are built on each call, and the dialog itself is passed to
        // the sheet content.
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(ComposeView(requireContext()).apply {
            setContent { ThemedInfoProductoSheet(item, dialog, this@Ver3dFragmentWrapper)() }
        })
        dialog.show()
    }

    /** Carga el modelo OBJ del objeto elegido; al terminar, un toque en el suelo lo coloca. */
    internal fun onCatalogoItemSelected(item: CatalogoItem) {
        // A new pick is ignored while a previous model is still loading.
        if (isLoadingModel) return
        selectedCatalogoItem = item
        isLoadingModel = true
        isPlacementMode = true
        objectsBS?.state = BottomSheetBehavior.STATE_HIDDEN
        modelLoadingContainer.visibility = View.VISIBLE
        // presentLoadedModel is what tells the user to tap the floor once loading is done.
        viewLifecycleOwner.lifecycleScope.launch { loadCatalogoModel(item.fullModelo3D) }
    }

    internal fun presentLoadedModel() {
        modelLoadingContainer.visibility = View.GONE
        mostrarInfo("Toca el suelo para colocar: ${selectedCatalogoItem?.nombre}")
    }

    private fun colocarEn(x: Float, y: Float) {
        val item = selectedCatalogoItem ?: return
        // A tap before the model is loaded returns here and leaves placement mode on.
        val model = currentLoadedModel ?: return
        isPlacementMode = false
        mostrarInfo(null)
        // Only x and z come from the tap.
        val (wx, wz) = renderer.screenToWorld(x, y, glSurface.width, glSurface.height)
        loadingContainer.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            // The item's bitmaps are downloaded before addCatalogoObject is called.
            renderer.addCatalogoObject(item.id, item.nombre, wx, wz, item.anchura, item.profundidad, item.altura, downloadBitmaps(item), model)
            glSurface.requestRender()
            notifyObjectPlaced(item)
            finishCatalogoItemLoading()
        }
    }

    /** Vuelve a colocar los objetos guardados con la sala, con su modelo del catálogo. */
    private suspend fun restaurarObjetos(room: Room3DModel) {
        // With nothing to restore, the loading overlay shown in onViewCreated is hidden here.
        if (room.placedObjects.isEmpty()) {
            hideLoadingContainer()
            return
        }
        try {
            // Counters for restored and failed objects, which are handed to showRestoreResult.
            val restored = Ref.IntRef()
            val failed = Ref.IntRef()
            for (obj in room.placedObjects) {
                val item = allCatalogoItems.find { it.id == obj.catalogoItemId }
                // Models load one at a time on IO. A missing catalogue item or a failed load
                // counts the object as failed and moves on to the next.
                val model = item?.let { withContext(Dispatchers.IO) { ObjLoader.loadFromUrl(it.fullModelo3D) }.getOrNull() }
                if (item == null || model == null) {
                    failed.element++
                    continue
                }
                // Giro en Y guardado como cuaternión (rotY, rotW)
                val rotY = Math.toDegrees(2.0 * atan2(obj.rotY.toDouble(), obj.rotW.toDouble())).toFloat()
                // rotY is passed last in degrees, recovered from the stored quaternion parts as
                // 2·atan2(y, w).
                renderer.addCatalogoObject(item.id, item.nombre, obj.posX, obj.posZ, item.anchura, item.profundidad, item.altura, downloadBitmaps(item), model, rotY)
                restored.element++
            }
            showRestoreResult(failed, restored)
        } catch (e: Exception) {
            // An exception ends the loop, and objects already added stay in the scene.
            showRestoreError(e)
        }
    }

    // ── Materiales ────────────────────────────────────────────────────────────

    internal suspend fun downloadBitmap(url: String?) = url?.let { com.syrotor.app.ar.downloadBitmap(it) }

    /**
     * Applies the albedo and normal images, then records the material name on currentRoom and
     * saves the room locally.
     */
    private fun onMaterialSueloClick(item: MaterialSueloItem) {
        viewLifecycleOwner.lifecycleScope.launch {
            applySueloTextures(downloadSueloAlbedo(item), downloadSueloNormal(item), item)
            currentRoom = currentRoom?.copy(floorTexture = item.nombre)
            currentRoom?.let { saveUpdatedRoom(it) }
        }
    }

    /**
     * currentRoom is not copied here; it is saved in whatever state WallTextureUpdater leaves it.
     */
    private fun onMaterialParedClick(item: MaterialParedItem) {
        viewLifecycleOwner.lifecycleScope.launch {
            WallTextureUpdater(
                this@Ver3dFragmentWrapper,
                downloadParedAlbedo(item), downloadParedNormal(item), downloadParedHeight(item),
                downloadParedRoughness(item), downloadParedSpecular(item), item
            ).update()
            currentRoom?.let { saveUpdatedRoom(it) }
        }
    }

    /** Aplica a un tramo de pared el material de nombre [nombre], si está en [mats]. */
    internal suspend fun applyWallMaterialToSegment(mats: List<MaterialParedItem>?, nombre: String, idx: Int) {
        // An unknown name or a null list skips the segment without any message.
        val item = mats?.find { it.nombre == nombre } ?: return
        renderer.queueWallTextureSet(
            idx, downloadParedAlbedo(item), downloadParedNormal(item), downloadParedHeight(item),
            downloadParedRoughness(item), downloadParedSpecular(item), nombre
        )
    }

    // ── Presupuesto ───────────────────────────────────────────────────────────

    private fun setupPresupuesto() {
        presupuestoComposeView = ComposeView(requireContext()).apply {
            visibility = View.GONE
            setContent { SyroTorTheme { PresupuestoContent() } }
        }
        binding.root.addView(presupuestoComposeView, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** Abre el presupuesto con los objetos colocados y el coste de los materiales elegidos. */
    private fun abrirPresupuesto() {
        // Does nothing without a room.
        val room = currentRoom ?: return
        // The budget uses the objects currently in the renderer, not the saved ones.
        placedObjectsState.value = objetosColocados(room.id)
        // The floor price comes from the loaded floor list. An unknown name or an unparsable price
        // counts as 0.
        val suelo = sueloAdapter.currentList.find { it.nombre == room.floorTexture }
        // Área de cada pared (largo × altura), sumada por material
        val n = room.cornerPoints.size
        // Wall i runs from corner i to corner (i + 1) mod n, so the last wall closes back to the
        // first corner. Walls with neither a per-wall nor a global material are left out.
        val paredes = (0 until n).mapNotNull { i ->
            val nombre = room.wallTextures[i.toString()] ?: room.wallTextureGlobal ?: return@mapNotNull null
            val a = room.cornerPoints[i]
            val b = room.cornerPoints[(i + 1) % n]
            // For example, corners (0, 0) and (3, 4) give a length of 5, and with wallHeight 2.5
            // that wall adds 12.5 to its material's area.
            nombre to hypot(b.x - a.x, b.z - a.z).toDouble() * room.wallHeight
        }.groupBy({ it.first }, { it.second }).map { (nombre, areas) ->
            val precio = paredAdapter.currentList.find { it.nombre == nombre }?.precio?.toDoubleOrNull() ?: 0.0
            // Each material gets its price from paredAdapter's list, or 0 when it is missing or
            // unparsable, plus the summed area of all its walls.
            MaterialParedResuelto(nombre, precio, areas.sum())
        }
        PresupuestoVisibilityUpdater(this, Pair(suelo?.nombre.orEmpty(), suelo?.precio?.toDoubleOrNull() ?: 0.0), paredes).update()
    }

    /** Pasarela Redsys en un WebView: envía el formulario firmado y espera la página OK o KO. */
    internal fun mostrarRedsysWebView(data: RedsysPresupuestoData, onExito: () -> Unit, onError: () -> Unit) {
        // The form carries the three signed fields and posts itself to the gateway URL when the
        // body's onload fires.
        val formHtml = """
            <html><body onload="document.getElementById('f').submit()">
            <form id="f" method="POST" action="${data.redsysUrl}">
                <input type="hidden" name="Ds_SignatureVersion"   value="${data.signatureVersion}"/>
                <input type="hidden" name="Ds_MerchantParameters" value="${data.merchantParameters}"/>
                <input type="hidden" name="Ds_Signature"          value="${data.signature}"/>
            </form>
            <p>Redirigiendo al banco…</p>
            </body></html>
            """.trimIndent()
        val dialog = Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val webView = WebView(requireContext()).apply {
            // JavaScript is needed for the onload submit.
            settings.javaScriptEnabled = true
            webViewClient = RedsysPaymentWebViewClient(
                Ref.BooleanRef(), "https://pagos.example/pago/ok", dialog, onExito, "https://pagos.example/pago/ko", onError
            )
        }
        dialog.setContentView(webView)
        dialog.show()
        // The gateway URL serves as the base URL for the generated page.
        webView.loadDataWithBaseURL(data.redsysUrl, formHtml, "text/html", "utf-8", null)
    }

    // ── Guardar todo ──────────────────────────────────────────────────────────

    private fun objetosColocados(roomId: String): List<PlacedObject3D> =
        renderer.getAllPlacedObjectsData().map { it.toPlacedObject3D(roomId) }

    private fun PlacedCatalogoObject.toPlacedObject3D(roomId: String): PlacedObject3D {
        // Stores the Y rotation as the y and w parts of a quaternion. For 90°, the half angle is
        // 45°, so rotY ≈ 0.7071 and rotW ≈ 0.7071, and restaurarObjetos turns these back into 90°.
        val rad = Math.toRadians(rotationY.toDouble()) / 2.0
        // catalogoItem is null for ids not found in allCatalogoItems. uploadedAt is the time of
        // this conversion.
        return PlacedObject3D(
            id = id, catalogoItemId = catalogoItemId, roomId = roomId,
            posX = posX, posY = posY, posZ = posZ,
            rotY = sin(rad).toFloat(), rotW = cos(rad).toFloat(),
            uploadedAt = System.currentTimeMillis(),
            catalogoItem = allCatalogoItems.find { it.id == catalogoItemId }
        )
    }

    /** Guarda la sala con sus objetos en local y, con sesión, en el servidor. */
    private fun guardarTodo() {
        val room = currentRoom ?: return
        // The button is not re-enabled in this method.
        btnGuardarTodo.isEnabled = false
        btnGuardarTodo.text = "⏳"
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val objetos = objetosColocados(room.id)
                // currentRoom and the budget list take the new objects before any save is tried,
                // so they change even if saving fails.
                val updated = room.copy(placedObjects = objetos, updatedAt = System.currentTimeMillis())
                currentRoom = updated
                placedObjectsState.value = objetos
                // A failed local save stops there. Without a token only the local copy exists.
                // Otherwise the server result and the object list go to showSaveResult.
                when {
                    runCatching { roomRepository.saveRoomLocal(updated) }.isFailure -> showLocalSaveError()
                    sessionStorage.getToken().isNullOrEmpty() -> showSavedLocallyWithoutSession()
                    else -> showSaveResult(roomRepository.saveRoomWithObjects(updated, objetos), objetos)
                }
            } catch (e: Exception) {
                // Catches exceptions from building the object list, reading the token or the
                // server call.
                showSaveException(e)
            }
        }
    }
}
