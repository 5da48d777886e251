/*
 * Drives a two-step AR screen where the UI thread, the GL render thread and IO coroutines share
 * state through thread-safe handoffs. Taps go into pendingTap, and new corners queue their photo
 * index in fotosPendientes. Object moves and rotations are queued with runOnGlThread. All of these
 * are consumed at the top of onDrawFrame. The frame loop in turn publishes the floor hit under the
 * screen centre in currentHitPose for the '+ Punto' button. Corner capture ends in
 * guardarHabitacion, which saves the Room3DModel locally before uploading it; placed objects are
 * created on the GL thread, and their texture and storage updates then run on Dispatchers.IO
 * through helper runnables.
 */
package com.syrotor.app.ar

import android.graphics.Bitmap
import android.graphics.Color
import android.media.Image
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.google.ar.core.ArCoreApk
import com.google.ar.core.Config
import com.google.ar.core.Frame
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.CameraNotAvailableException
import com.syrotor.app.ar.model.PlacedObject3DWithRenderer
import com.syrotor.app.ar.rendering.BackgroundRenderer
import com.syrotor.app.ar.rendering.FloorRenderer
import com.syrotor.app.ar.rendering.LineRenderer
import com.syrotor.app.ar.rendering.Obj3DRenderer
import com.syrotor.app.ar.rendering.ObjModel
import com.syrotor.app.ar.rendering.PlaneRenderer
import com.syrotor.app.ar.rendering.PointRenderer
import com.syrotor.app.ar.rendering.ReticleRenderer
import com.syrotor.app.ar.rendering.SurfacePointRenderer
import com.syrotor.app.ar.rendering.WallRenderer
import com.syrotor.app.ar.repository.CatalogoRepository
import com.syrotor.app.ar.repository.Room3DRepository
import com.syrotor.app.databinding.DialogObjectsListBinding
import com.syrotor.app.databinding.FragmentArDepthBinding
import com.syrotor.app.ui.adapters.CatalogoAdapter
import com.syrotor.app.ui.adapters.PlacedObjectsAdapter
import com.syrotor.app.ui.adapters.SubcategoryAdapter
import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.model.Room3DModel
import com.syrotor.shared.data.model.RoomSurfacePoint
import com.syrotor.shared.data.network.SessionStorage
import com.syrotor.shared.data.repository.RoomRepository
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Escaneo AR de la habitación y colocación de muebles del catálogo.
 *
 * Paso 1: esquinas con "+ Punto" (como ArDepthActivity), cada una con una foto de la cámara;
 * "Siguiente" guarda la habitación (Room3DRepository), la sube al servidor con sus fotos y abre el
 * catálogo. Paso 2: "Colocar" carga el modelo y un toque en el suelo lo deja; la lista de objetos
 * permite moverlos (joystick), rotarlos y eliminarlos, y cada cambio se guarda con la habitación.
 * "Terminar" sube la habitación con sus objetos. Sin sesión o si el servidor falla, la habitación
 * queda en el móvil. Si el fragment se recrea, vuelve a la habitación y restaura sus objetos.
 *
 * Como ArDepthActivity, el fragment es el renderer GL: onSurfaceCreated, onSurfaceChanged y
 * onDrawFrame corren en el hilo GL; lo que se pasa a runOnGlThread corre al principio del
 * siguiente frame.
 */
class ArDepthFragment : Fragment(), GLSurfaceView.Renderer {

    companion object {
        private const val TAG = "ArDepthFragment"
        /**
         * Bundle key for the room id; on recreation, onViewCreated looks the room up again in
         * roomRepository by this id.
         */
        private const val KEY_ROOM_ID = "room_id"
        /** Metros que avanza el objeto por cada aviso del joystick a fondo. */
        private const val PASO_JOYSTICK = 0.05f
        /**
         * Degrees added per rotate press around the object's own Y axis; eight presses make a full
         * turn.
         */
        private const val GRADOS_ROTACION = 45f

        /**
         * A null url gives null without calling the package-level downloadBitmap.
         */
        suspend fun downloadBitmap(url: String?): Bitmap? = url?.let { com.syrotor.app.ar.downloadBitmap(it) }
    }

    private var _binding: FragmentArDepthBinding? = null
    /**
     * Throws outside the view's lifetime, that is before onCreateView or after onDestroyView. Code
     * that can run later, such as mostrarError and objetoColocado, reads _binding with ?. instead.
     */
    val binding get() = _binding!!
    private lateinit var surfaceView: GLSurfaceView

    // ── ARCore ─────────────────────────────────────────────────────────────
    private var session: Session? = null
    /**
     * Created in onViewCreated. It follows resume and pause, receives the surface size, and
     * updates the session's display geometry before each update.
     */
    private var displayRotationHelper: DisplayRotationHelper? = null

    // ── Renderers ──────────────────────────────────────────────────────────
    private val backgroundRenderer = BackgroundRenderer()
    private val planeRenderer = PlaneRenderer()
    private val pointCloudRenderer = PointRenderer()
    private val lineRenderer = LineRenderer()
    private val wallRenderer = WallRenderer()
    private val floorRenderer = FloorRenderer()
    private val reticleRenderer = ReticleRenderer()
    private val surfacePointRenderer = SurfacePointRenderer()
    /**
     * Lambdas from any thread, drained in order on the GL thread at the start of each onDrawFrame,
     * before the session check. A lambda queued after the drain waits for the next frame.
     */
    private val glTasks = ConcurrentLinkedQueue<() -> Unit>()

    // ── Habitación ─────────────────────────────────────────────────────────
    private val cornerPoints = CopyOnWriteArrayList<FloatArray>()
    /**
     * In meters; used both for the room saved in guardarHabitacion and for the walls drawn each
     * frame.
     */
    private var wallHeight = 2.5f
    /**
     * Written by the GL thread on each tracked frame, and null when the centre ray hits no tracked
     * plane. Read by the '+ Punto' click; volatile so the click sees the latest frame's value.
     */
    @Volatile private var currentHitPose: Pose? = null
    /**
     * Null while corners are being captured. Set when guardarHabitacion saves, or when a saved id
     * is found on recreation. Its surfacePoints feed onColocar and are drawn each frame.
     */
    var currentRoom3D: Room3DModel? = null
    /**
     * Lazy because it needs requireContext, which only works once the fragment is attached.
     */
    val roomRepository: Room3DRepository by lazy { Room3DRepository.getInstance(requireContext()) }
    /** El repositorio compartido (Koin), que lleva la habitación al servidor. */
    private val sharedRoomRepository: RoomRepository by lazy(RoomRepositoryLookup(this, null, null))
    /**
     * Resolved on first use, like sharedRoomRepository; subirFotos reads the upload token from it.
     */
    private val sessionStorage: SessionStorage by lazy(SessionStorageLookup(this, null, null))

    // ── Fotos de las esquinas ──────────────────────────────────────────────
    /** Índices de las esquinas cuya foto se toma en el siguiente frame. */
    private val fotosPendientes = ConcurrentLinkedQueue<Int>()
    /** Las fotos JPEG tomadas, con el índice de su esquina. */
    private val fotosEsquinas = CopyOnWriteArrayList<Pair<Int, ByteArray>>()
    /** Id de la habitación en el servidor, cuando ya está allí. */
    @Volatile private var roomIdEnServidor: String? = null

    // ── Catálogo y objetos ─────────────────────────────────────────────────
    private val catalogoRepository = CatalogoRepository()
    /**
     * The last successfully loaded catalog; every filter pass and the subcategory list start from
     * it.
     */
    var allCatalogoItems: List<CatalogoItem> = emptyList()
    private lateinit var catalogoAdapter: CatalogoAdapter
    private lateinit var subcategoryAdapter: SubcategoryAdapter
    private var categoriaSel: String? = null
    /**
     * Empty means no subcategory filter; a tab change resets it to empty.
     */
    private var subcategoriaSel = ""
    var selectedCatalogoItem: CatalogoItem? = null
    var currentLoadedModel: ObjModel? = null
    /**
     * Set by onColocar when a model load starts. While it is true, onColocar returns at once and
     * the touch listener ignores taps.
     */
    var isLoadingModel = false
    /**
     * Turned off by placeObjectOnFloor before the object is built, so one loaded model is placed
     * by one tap.
     */
    var isPlacementMode = false
    /**
     * Screen coordinates handed from the touch listener to onDrawFrame, which clears them and
     * hit-tests them there. Of two taps before the next frame, only the second is kept.
     */
    @Volatile private var pendingTap: Pair<Float, Float>? = null
    /**
     * Copy-on-write because onDrawFrame iterates it on the GL thread while the UI adds and removes
     * objects. The objects dialog adapter gets this same list.
     */
    val placedObjects: MutableList<PlacedObject3DWithRenderer> = CopyOnWriteArrayList()
    /**
     * The object the joystick moves; eliminar clears it when that object is deleted.
     */
    private var selectedObject: PlacedObject3DWithRenderer? = null

    // ── Matrices OpenGL ────────────────────────────────────────────────────
    private val viewMatrix = FloatArray(16)
    /**
     * Both matrices are filled from the camera and read only on the GL thread. The projection uses
     * a 0.1 m near plane and a 100 m far plane.
     */
    private val projMatrix = FloatArray(16)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentArDepthBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        surfaceView = binding.glSurfaceAr
        displayRotationHelper = DisplayRotationHelper(requireContext())
        // Keeps the GL context, and what onSurfaceCreated built in it, across onPause when the
        // device can.
        surfaceView.preserveEGLContextOnPause = true
        // A GLES 2.0 context, matching the GLES20 calls; it has to be set before setRenderer.
        surfaceView.setEGLContextClientVersion(2)
        surfaceView.setRenderer(this)
        // Continuous mode makes onDrawFrame run every frame, which is also what drains glTasks,
        // fotosPendientes and pendingTap.
        surfaceView.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY

        setupBotones()
        setupCatalogo()
        // Creates the session only if ARCore is already installed; otherwise session stays null
        // and onResume tries again.
        checkArCore()

        // Recreado: se sigue con la habitación guardada
        currentRoom3D = savedInstanceState?.getString(KEY_ROOM_ID)?.let { roomRepository.getRoomById(it) }
        val room = currentRoom3D
        if (room != null) {
            // Copies the saved corners back so the lines, walls and floor are drawn again.
            room.cornerPoints.forEach { cornerPoints.add(floatArrayOf(it.x, it.y, it.z)) }
            // Goes straight to placement with the catalog closed.
            mostrarPasoColocar(abrirCatalogo = false)
        } else {
            actualizarEsquinas()
        }

        // Restoring waits for the catalog load in the same coroutine. The coroutine is tied to the
        // view, so leaving the screen cancels both.
        viewLifecycleOwner.lifecycleScope.launch {
            cargarCatalogo()
            restaurarObjetos()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is stored before a room exists, so a recreation during corner capture starts
        // over.
        currentRoom3D?.let { outState.putString(KEY_ROOM_ID, it.id) }
    }

    override fun onResume() {
        super.onResume()
        // Covers the case where checkArCore did not create a session, such as while ARCore was
        // being installed.
        if (session == null) createSession()
        try {
            // The session resumes before the GL view, so frames drawn after resume update a
            // running session.
            session?.resume()
            surfaceView.onResume()
            displayRotationHelper?.onResume()
        } catch (e: CameraNotAvailableException) {
            mostrarError("Cámara no disponible")
        }
    }

    override fun onPause() {
        super.onPause()
        displayRotationHelper?.onPause()
        // The GL view pauses before the session, the reverse of onResume, so no frame updates a
        // paused session.
        surfaceView.onPause()
        session?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the binding is dropped here; the session belongs to the fragment and is closed in
        // onDestroy.
        _binding = null
    }

    override fun onDestroy() {
        session?.close()
        session = null
        super.onDestroy()
    }

    /** Ejecuta [action] en el hilo GL, al principio del siguiente frame. */
    fun runOnGlThread(action: () -> Unit) {
        glTasks.add(action)
    }

    // ── ARCore setup ──────────────────────────────────────────────────────

    private fun checkArCore() {
        // SUPPORTED_INSTALLED creates the session now; any other result that is not an install
        // case only shows an error.
        when (ArCoreApk.getInstance().checkAvailability(requireContext())) {
            ArCoreApk.Availability.SUPPORTED_INSTALLED -> createSession()
            ArCoreApk.Availability.SUPPORTED_APK_TOO_OLD,
            ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED -> {
                try {
                    // With userRequestedInstall true this may start the install flow; once the
                    // user returns to this screen, onResume creates the session.
                    ArCoreApk.getInstance().requestInstall(requireActivity(), true)
                } catch (e: Exception) {
                    mostrarError("ARCore no disponible: ${e.message}")
                }
            }
            else -> mostrarError("Dispositivo no compatible con ARCore")
        }
    }

    private fun createSession() {
        try {
            val newSession = Session(requireContext())
            val config = newSession.config
            // Depth is used automatically where the device supports it.
            config.depthMode = Config.DepthMode.AUTOMATIC
            // Only horizontal planes are found, so hitSuelo can return floors and tabletops but no
            // walls.
            config.planeFindingMode = Config.PlaneFindingMode.HORIZONTAL
            config.lightEstimationMode = Config.LightEstimationMode.ENVIRONMENTAL_HDR
            // update returns the latest camera image without blocking, so onDrawFrame is not held
            // to the camera rate.
            config.updateMode = Config.UpdateMode.LATEST_CAMERA_IMAGE
            newSession.configure(config)
            session = newSession
        } catch (e: Exception) {
            mostrarError("Error creando sesión AR: ${e.message}")
        }
    }

    // ── Pasos y botones ───────────────────────────────────────────────────

    private fun setupBotones() {
        binding.btnAddPoint.setOnClickListener {
            // The pose comes from the last tracked frame at the screen centre, the same point the
            // reticle marks.
            val pose = currentHitPose
            if (pose != null) {
                cornerPoints.add(floatArrayOf(pose.tx(), pose.ty(), pose.tz()))
                // The new corner's index, for example 2 for the third point; the next frame
                // photographs it from its camera image.
                fotosPendientes.add(cornerPoints.size - 1)
                actualizarEsquinas()
            } else {
                binding.tvInstrucciones.text = "Apunta a una superficie plana"
            }
        }

        binding.btnPaso2.setOnClickListener {
            // Three corners are the fewest that enclose a floor; with fewer, only a hint is shown.
            if (cornerPoints.size >= 3) guardarHabitacion()
            else binding.tvInstrucciones.text = "Añade al menos 3 puntos"
        }

        // Un paso atrás desde la colocación: volver a elegir en el catálogo
        binding.btnVolverPasoAtras.setOnClickListener { binding.catalogoContainer.visibility = View.VISIBLE }
        // Reads the room back from roomRepository so objects stored by the IO helpers are
        // included, and otherwise uses the in-memory room. The activity finishes after this, with
        // or without a room.
        binding.btnPaso5.setOnClickListener {
            val room = currentRoom3D
            viewLifecycleOwner.lifecycleScope.launch {
                // La habitación con sus objetos tal como se guardaron
                room?.let { roomRepository.getRoomById(it.id) ?: it }
                    ?.let { sharedRoomRepository.saveRoomWithObjects(it, it.placedObjects) }
                activity?.finish()
            }
        }
        binding.btnListaObjetos.setOnClickListener { mostrarListaObjetos() }
        binding.btnToggleBoundingBox.setOnClickListener {
            // If no object shows its box, all boxes turn on; if any object shows one, all turn
            // off.
            val mostrar = placedObjects.none { it.showBoundingBox }
            placedObjects.forEach { it.showBoundingBox = mostrar }
        }
        // A zero vector is ignored, so a centred stick queues no moves.
        binding.joystick.onMove = { x, y -> if (x != 0f || y != 0f) moverSeleccionado(x, y) }

        // Un toque en el suelo coloca el modelo cargado (el hit test se hace en el frame)
        surfaceView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP && isPlacementMode && !isLoadingModel && currentLoadedModel != null) {
                // Only the position is kept here; the hit test needs the current Frame, so
                // onDrawFrame does it.
                pendingTap = event.x to event.y
            }
            // Every touch is consumed, so the GL view handles no other gesture.
            true
        }
    }

    private fun actualizarEsquinas() {
        val n = cornerPoints.size
        binding.tvMeasurements.text = "Puntos: $n"
        binding.tvInstrucciones.text = when {
            n == 0 -> "Apunta al suelo y pulsa '+ Punto'"
            // Counts down to three: one point shows 'Añade 2 puntos más' and two points show
            // 'Añade 1 punto más'.
            n < 3 -> "Añade ${3 - n} punto${if (3 - n == 1) "" else "s"} más"
            else -> "¡Listo! Añade más puntos o pulsa Siguiente"
        }
    }

    private fun guardarHabitacion() {
        val room = Room3DModel.fromArPoints(
            cornerPoints.map { Triple(it[0], it[1], it[2]) },
            "Habitación ${System.currentTimeMillis()}",
            wallHeight
        )
        // The local save comes first; if it fails, the screen stays on corner capture and nothing
        // is uploaded.
        if (!roomRepository.saveRoom(room)) {
            mostrarError("No se pudo guardar la habitación")
            return
        }
        currentRoom3D = room
        Toast.makeText(requireContext(), "Guardado: ${room.name}", Toast.LENGTH_SHORT).show()
        mostrarPasoColocar(abrirCatalogo = true)
        // Uses the fragment's own scope, not the view's, so the upload continues if only the view
        // is destroyed.
        lifecycleScope.launch {
            sharedRoomRepository.uploadRoom(room).onSuccess {
                roomIdEnServidor = it.id
                // Photos taken so far are sent together from a snapshot. Later photos upload one
                // by one from fotografiarEsquina, now that roomIdEnServidor is set.
                subirFotos(fotosEsquinas.toList())
            }
        }
    }

    /** Sube [fotos] a la habitación en el servidor, si ya está allí y hay sesión. */
    private fun subirFotos(fotos: List<Pair<Int, ByteArray>>) {
        // Before the room upload succeeds this returns early. Those photos stay in fotosEsquinas
        // and go out in guardarHabitacion's snapshot.
        val roomId = roomIdEnServidor ?: return
        val token = sessionStorage.getToken() ?: return
        // The upload runs on IO, so calls from the GL thread return at once.
        lifecycleScope.launch(Dispatchers.IO) { uploadCornerPhotos(fotos, roomId, token) }
    }

    /**
     * En el hilo GL: la imagen de la cámara de este frame, en JPEG, como foto de la esquina
     * [index]. Una foto tomada cuando la habitación ya está en el servidor sube al momento.
     */
    private fun fotografiarEsquina(frame: Frame, index: Int) {
        try {
            // use closes the camera image even if the conversion throws. acquireCameraImage itself
            // throws when the frame has no image yet, and that corner then stays without a photo.
            val foto = index to frame.acquireCameraImage().use { it.toJpeg() }
            fotosEsquinas.add(foto)
            subirFotos(listOf(foto))
        } catch (e: Exception) {
            Log.e(TAG, "Sin foto de la esquina $index", e)
        }
    }

    /** Imagen YUV_420_888 a JPEG: cada píxel a RGB (BT.601) y el bitmap comprimido. */
    private fun Image.toJpeg(): ByteArray {
        // Reads with absolute get, so the plane buffers' positions do not move. and 0xFF turns
        // signed bytes into 0..255, for example byte -1 into 255.
        val (y, u, v) = planes
        val pixels = IntArray(width * height) { i ->
            val row = i / width
            val col = i % width
            val luma = y.buffer.get(row * y.rowStride + col * y.pixelStride).toInt() and 0xFF
            // The chroma planes are half resolution, so pixel (row 5, col 7) reads U and V at (2,
            // 3) in their grids.
            val cb = (u.buffer.get(row / 2 * u.rowStride + col / 2 * u.pixelStride).toInt() and 0xFF) - 128
            val cr = (v.buffer.get(row / 2 * v.rowStride + col / 2 * v.pixelStride).toInt() and 0xFF) - 128
            // Example: luma 100, cb 0 and cr 50 give R = 170, G = 64 and B = 100 after truncation
            // and clamping.
            Color.rgb(
                (luma + 1.402f * cr).toInt().coerceIn(0, 255),
                (luma - 0.344f * cb - 0.714f * cr).toInt().coerceIn(0, 255),
                (luma + 1.772f * cb).toInt().coerceIn(0, 255)
            )
        }
        val out = ByteArrayOutputStream()
        // Color.rgb sets full alpha; the bitmap is compressed at quality 90.
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        return out.toByteArray()
    }

    private fun mostrarPasoColocar(abrirCatalogo: Boolean) {
        binding.panelPrincipal.visibility = View.GONE
        binding.panelSegundario.visibility = View.VISIBLE
        binding.panelListaObjetos.visibility = View.VISIBLE
        // Recreation passes false, so the restored scene is visible before the catalog.
        binding.catalogoContainer.visibility = if (abrirCatalogo) View.VISIBLE else View.GONE
        binding.tvInstrucciones.text = "Elige un objeto del catálogo"
    }

    private fun mostrarError(msg: String) {
        // Posted through the activity. With no activity attached nothing is shown, and without a
        // view only the toast appears.
        activity?.runOnUiThread {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
            _binding?.tvInstrucciones?.text = "⚠ $msg"
        }
    }

    // ── Catálogo ──────────────────────────────────────────────────────────

    private fun setupCatalogo() {
        catalogoAdapter = CatalogoAdapter(
            onColocar = { onColocar(it) },
            onVerInfo = { Toast.makeText(requireContext(), it.descripcion, Toast.LENGTH_LONG).show() }
        )
        binding.rvCatalogo.adapter = catalogoAdapter
        // Picking a subcategory narrows the current category's list.
        subcategoryAdapter = SubcategoryAdapter { sub ->
            subcategoriaSel = sub
            filtrarCatalogo()
        }
        binding.rvSubcategories.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvSubcategories.adapter = subcategoryAdapter
        binding.etSearchCatalogo.doAfterTextChanged { filtrarCatalogo() }
        binding.tabCategories.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                categoriaSel = if (tab.position == 0) null else tab.text?.toString()
                subcategoriaSel = ""
                // Clears the subcategory highlight as the list is replaced.
                subcategoryAdapter.setSelectedSubcategory(null)
                subcategoryAdapter.submitList(categoriaSel?.let { catalogoRepository.getSubcategories(allCatalogoItems, it) }.orEmpty())
                filtrarCatalogo()
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private suspend fun cargarCatalogo() {
        binding.progressBarCatalogo.visibility = View.VISIBLE
        binding.tvErrorCatalogo.visibility = View.GONE
        // Runs on the main thread of the view's scope; the repository call suspends while the
        // catalog loads.
        catalogoRepository.getCatalogo()
            .onSuccess { items ->
                allCatalogoItems = items
                binding.tabCategories.removeAllTabs()
                // Adding the first tab to an empty TabLayout selects it. That runs onTabSelected
                // with position 0 and resets the filters.
                binding.tabCategories.addTab(binding.tabCategories.newTab().setText("Todos"))
                catalogoRepository.getCategories(items).forEach {
                    binding.tabCategories.addTab(binding.tabCategories.newTab().setText(it))
                }
                filtrarCatalogo()
            }
            .onFailure { binding.tvErrorCatalogo.visibility = View.VISIBLE }
        // Hidden after success and failure alike.
        binding.progressBarCatalogo.visibility = View.GONE
    }

    private fun filtrarCatalogo() {
        // Filters apply in order: category, then subcategory, then search text; each step narrows
        // the previous result.
        var items = allCatalogoItems
        categoriaSel?.let { items = catalogoRepository.filterByCategory(items, it) }
        if (subcategoriaSel.isNotEmpty()) items = catalogoRepository.filterBySubcategory(items, subcategoriaSel)
        val query = binding.etSearchCatalogo.text?.toString().orEmpty()
        // Blank text means no filter, so a query of only spaces shows everything.
        if (query.isNotBlank()) items = catalogoRepository.searchItems(items, query)
        catalogoAdapter.submitList(items)
    }

    /** Un objeto que pide ancla va a un punto libre de su tipo, si la habitación lo tiene; si no, al suelo. */
    private fun onColocar(item: CatalogoItem) {
        // A second pick while a model is loading is ignored.
        if (isLoadingModel) return
        selectedCatalogoItem = item
        binding.catalogoContainer.visibility = View.GONE
        // Only free points whose anchor type the item accepts are offered.
        val puntos = currentRoom3D?.surfacePoints.orEmpty()
            .filter { it.isAvailable() && it.anchorType in item.getAnchorTypes() }
        if (item.requiresAnchor() && puntos.isNotEmpty()) {
            // Anchored items return here without setting the loading flag or placement mode.
            viewLifecycleOwner.lifecycleScope.launch { showAnchorSelector(puntos, item) }
            return
        }
        isLoadingModel = true
        isPlacementMode = true
        binding.tvInstrucciones.text = "Cargando modelo: ${item.nombre}"
        // The model loads on IO. The touch listener accepts a tap only once isLoadingModel is
        // false and currentLoadedModel is set.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { loadObjectForPlacement(item) }
    }

    // ── Colocación ────────────────────────────────────────────────────────

    private fun placeObjectOnFloor(hitPose: Pose) {
        // Called from onDrawFrame, so the anchor and the renderer in crearObjeto are made on the
        // GL thread.
        val item = selectedCatalogoItem ?: return
        val model = currentLoadedModel ?: return
        val sess = session ?: return
        // Placement mode goes off first, so a later tap cannot add a second copy of this model.
        isPlacementMode = false
        val placed = crearObjeto(item, model, sess.createAnchor(hitPose), hitPose)
        lifecycleScope.launch(Dispatchers.IO) {
            // Textures and then storage run in sequence on IO, and only after both is the UI told.
            PlaceObjectOnFloorTextures(item, this@ArDepthFragment, placed.renderer).run()
            PlaceObjectOnFloorSave(placed, this@ArDepthFragment).run()
            withContext(Dispatchers.Main) { objetoColocado(item) }
        }
    }

    fun showAnchorPointSelector(points: List<RoomSurfacePoint>, item: CatalogoItem) {
        // Labels are 1-based: the first point shows as 'Punto 1'.
        val nombres = points.mapIndexed { i, p -> "Punto ${i + 1}: ${p.anchorType?.displayName.orEmpty()}" }
        AlertDialog.Builder(requireContext())
            .setTitle("Elige el punto de anclaje")
            .setItems(nombres.toTypedArray()) { _, which ->
                binding.tvInstrucciones.text = "Cargando modelo: ${item.nombre}"
                // Only the chosen point is passed on, as a one-element list.
                lifecycleScope.launch(Dispatchers.IO) { loadAndPlaceAnchoredModel(item, listOf(points[which])) }
            }
            .show()
    }

    /** Coloca el modelo cargado en el primer punto de [points]. */
    fun placeAnchoredObject(points: List<RoomSurfacePoint>, item: CatalogoItem) {
        val model = currentLoadedModel ?: return
        // A missing model or an empty list places nothing.
        val p = points.firstOrNull()?.position ?: return
        runOnGlThread {
            val sess = session ?: return@runOnGlThread
            // Identity quaternion (0, 0, 0, 1): the object takes the point's position with no
            // rotation.
            val pose = Pose(floatArrayOf(p.x, p.y, p.z), floatArrayOf(0f, 0f, 0f, 1f))
            val placed = crearObjeto(item, model, sess.createAnchor(pose), pose)
            lifecycleScope.launch(Dispatchers.IO) {
                PlaceObjectAtAnchorPointTextures(item, this@ArDepthFragment, placed.renderer).run()
                PlaceObjectOnFloorSave(placed, this@ArDepthFragment).run()
                withContext(Dispatchers.Main) { objetoColocado(item) }
            }
        }
    }

    /** En el hilo GL: renderer del modelo y objeto en la escena. */
    private fun crearObjeto(item: CatalogoItem, model: ObjModel, anchor: com.google.ar.core.Anchor, pose: Pose): PlacedObject3DWithRenderer {
        val renderer = Obj3DRenderer().apply {
            // Needs the current GL context, which is why callers run this on the GL thread.
            createOnGlThread(requireContext())
            loadModel(model)
        }
        val placed = PlacedObject3DWithRenderer(
            item, anchor, model, renderer,
            Triple(pose.tx(), pose.ty(), pose.tz()),
            pose.rotationQuaternion
        )
        // Added before its textures load, so it is drawn from the next frame on.
        placedObjects.add(placed)
        return placed
    }

    private fun objetoColocado(item: CatalogoItem) {
        // Uses _binding with ?. because this runs after IO work, when the view may already be
        // gone.
        _binding?.tvInstrucciones?.text = "✅ ${item.nombre} colocado"
        _binding?.tvMeasurements?.text = "Objetos: ${placedObjects.size}"
    }

    // ── Objetos colocados ─────────────────────────────────────────────────

    private fun mostrarListaObjetos() {
        val dialogBinding = DialogObjectsListBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(requireContext()).setView(dialogBinding.root).create()
        // lateinit because refrescar refers to the adapter before the adapter is built.
        lateinit var adapter: PlacedObjectsAdapter
        val refrescar = {
            dialogBinding.tvObjectCount.text = "${placedObjects.size} objetos"
            dialogBinding.tvEmptyMessage.visibility = if (placedObjects.isEmpty()) View.VISIBLE else View.GONE
            adapter.notifyDataSetChanged()
        }
        // The adapter lists placedObjects itself, so deletions show after notifyDataSetChanged;
        // only delete refreshes the count.
        adapter = PlacedObjectsAdapter(
            placedObjects,
            onSelectClick = { seleccionar(it) },
            onMoveClick = {
                seleccionar(it)
                binding.panelDesde.visibility = View.VISIBLE
                binding.tvInstrucciones.text = "Usa el joystick para mover: ${it.catalogoItem.nombre}"
                dialog.dismiss()
            },
            onRotateClick = { rotar(it) },
            onDeleteClick = {
                eliminar(it)
                refrescar()
            },
            onAssignAnchorClick = {},
            onAssignSpaceClick = {}
        )
        dialogBinding.rvPlacedObjects.adapter = adapter
        dialogBinding.btnCloseDialog.setOnClickListener { dialog.dismiss() }
        refrescar()
        dialog.show()
    }

    private fun seleccionar(obj: PlacedObject3DWithRenderer) {
        selectedObject = obj
        binding.tvInstrucciones.text = "Seleccionado: ${obj.catalogoItem.nombre}"
    }

    /** Cambia el ancla del objeto por una nueva en [pose] (las anclas no se mueven). */
    private fun reanclar(obj: PlacedObject3DWithRenderer, pose: Pose): Boolean {
        val sess = session ?: return false
        // The old anchor is detached before the new one replaces it.
        obj.detach()
        obj.anchor = sess.createAnchor(pose)
        return true
    }

    private fun moverSeleccionado(x: Float, y: Float) {
        val obj = selectedObject ?: return
        runOnGlThread {
            val p = obj.anchor.pose
            // Height is kept: a full right push (x = 1, y = 0) moves the object 0.05 m along world
            // X. The pose is read when the task runs, so queued moves add up.
            val pose = Pose(floatArrayOf(p.tx() + x * PASO_JOYSTICK, p.ty(), p.tz() + y * PASO_JOYSTICK), p.rotationQuaternion)
            if (reanclar(obj, pose)) {
                lifecycleScope.launch(Dispatchers.IO) { MoveSelectedObjectUpdate(obj, this@ArDepthFragment).run() }
            }
        }
    }

    private fun rotar(obj: PlacedObject3DWithRenderer) {
        runOnGlThread {
            // Giro sobre el eje Y como cuaternión (x, y, z, w)
            val half = Math.toRadians(GRADOS_ROTACION / 2.0)
            // compose applies the turn in the object's own frame, so it spins about its local Y
            // axis.
            val pose = obj.anchor.pose.compose(Pose(floatArrayOf(0f, 0f, 0f), floatArrayOf(0f, sin(half).toFloat(), 0f, cos(half).toFloat())))
            if (reanclar(obj, pose)) {
                // The stored rotation is updated so the saved object matches the scene.
                obj.absoluteRotation = pose.rotationQuaternion
                lifecycleScope.launch(Dispatchers.IO) { updateRotatedObject(obj) }
            }
        }
    }

    private fun eliminar(obj: PlacedObject3DWithRenderer) {
        // Removed from the list first, so the next frame no longer draws it.
        placedObjects.remove(obj)
        if (selectedObject == obj) selectedObject = null
        obj.detach()
        lifecycleScope.launch(Dispatchers.IO) { deleteSelectedObject(obj, this@ArDepthFragment) }
    }

    /** Los objetos guardados de la habitación, cuando el catálogo ya está cargado. */
    private suspend fun restaurarObjetos() {
        val room = currentRoom3D ?: return
        val sess = session ?: return
        // Loaded from roomRepository by room id; an empty result shows no toast.
        val saved = roomRepository.loadPlacedObjects(room.id)
        if (saved.isEmpty()) return
        loadSavedObjects(this, saved, sess)
        showSavedObjectsToast(saved)
    }

    // ── GLSurfaceView.Renderer ────────────────────────────────────────────

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1f)
        try {
            val ctx = requireContext()
            backgroundRenderer.createOnGlThread(ctx)
            // The plane renderer's grid texture is read from this asset path.
            planeRenderer.createOnGlThread(ctx, "models/trigrid.png")
            pointCloudRenderer.createOnGlThread(ctx)
            lineRenderer.createOnGlThread(ctx)
            wallRenderer.createOnGlThread(ctx)
            floorRenderer.createOnGlThread(ctx)
            reticleRenderer.createOnGlThread(ctx)
            // An exception stops the remaining setup and is only logged.
            surfacePointRenderer.createOnGlThread(ctx)
        } catch (e: Exception) {
            Log.e(TAG, "Error en onSurfaceCreated", e)
        }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        // The surface size goes to the rotation helper, which updates the session's display
        // geometry in onDrawFrame.
        displayRotationHelper?.onSurfaceChanged(width, height)
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        // Queued tasks run before the session check, so they run even without a session; the
        // placement tasks check the session themselves.
        while (true) {
            val task = glTasks.poll() ?: break
            task()
        }
        val sess = session ?: return

        try {
            // The camera image has to be bound to the background texture before update.
            sess.setCameraTextureName(backgroundRenderer.textureId)
            displayRotationHelper?.updateSessionIfNeeded(sess)
            val frame = sess.update()
            val camera = frame.camera
            backgroundRenderer.draw(frame)
            // Pending photos are taken before the tracking check, so each comes from the first
            // frame after the click even if tracking is lost.
            while (true) fotografiarEsquina(frame, fotosPendientes.poll() ?: break)

            // Without tracking, only the camera feed is drawn this frame.
            if (camera.trackingState != TrackingState.TRACKING) {
                activity?.runOnUiThread { _binding?.tvInstrucciones?.text = "Buscando superficie…" }
                return
            }

            camera.getViewMatrix(viewMatrix, 0)
            camera.getProjectionMatrix(projMatrix, 0, 0.1f, 100f)
            // Planes are drawn with the display-oriented camera pose.
            planeRenderer.drawPlanes(sess.getAllTrackables(Plane::class.java), camera.displayOrientedPose, projMatrix)
            // use releases the point cloud at the end of the block.
            frame.acquirePointCloud().use { pointCloud ->
                pointCloudRenderer.update(pointCloud)
                pointCloudRenderer.draw(viewMatrix, projMatrix)
            }

            // Centro de la pantalla: la retícula y el punto que añade "+ Punto"
            val hitPose = hitSuelo(frame, surfaceView.width / 2f, surfaceView.height / 2f)
            currentHitPose = hitPose
            if (hitPose != null) reticleRenderer.draw(hitPose, viewMatrix, projMatrix)

            // A tap that hits no tracked plane is dropped, and placement mode stays on for another
            // tap.
            pendingTap?.let { (x, y) ->
                pendingTap = null
                hitSuelo(frame, x, y)?.let { placeObjectOnFloor(it) }
            }

            if (cornerPoints.size >= 2) {
                // Closes the outline: corners A, B and C draw A–B–C–A, while two corners draw only
                // A–B.
                lineRenderer.setPoints(if (cornerPoints.size >= 3) cornerPoints + listOf(cornerPoints[0]) else cornerPoints)
                lineRenderer.draw(viewMatrix, projMatrix)
            }
            if (cornerPoints.size >= 3) {
                wallRenderer.setCornerPoints(cornerPoints, wallHeight)
                wallRenderer.draw(viewMatrix, projMatrix)
                floorRenderer.setCornerPoints(cornerPoints)
                floorRenderer.draw(viewMatrix, projMatrix)
            }

            // Room surface points are drawn only once a room exists.
            currentRoom3D?.surfacePoints?.forEach { surfacePointRenderer.drawSurfacePoint(viewMatrix, projMatrix, it) }

            for (obj in placedObjects) {
                val item = obj.catalogoItem
                // Each object is drawn at its current anchor, scaled by the item's width, height
                // and depth.
                obj.renderer.draw(viewMatrix, projMatrix, obj.anchor, item.anchura, item.altura, item.profundidad)
                if (obj.showBoundingBox) dibujarCaja(obj)
            }
        } catch (e: CameraNotAvailableException) {
            Log.e(TAG, "Camera not available", e)
        } catch (e: Exception) {
            Log.e(TAG, "onDrawFrame error", e)
        }
    }

    /** El primer impacto en un plano seguido y dentro de su polígono, como en ArDepthActivity. */
    private fun hitSuelo(frame: Frame, x: Float, y: Float): Pose? =
        frame.hitTest(x, y).firstOrNull { h ->
            val t = h.trackable
            // Hits come nearest first; a hit counts only when it is on a tracked plane and inside
            // that plane's polygon.
            t is Plane && t.isPoseInPolygon(h.hitPose) && t.trackingState == TrackingState.TRACKING
        }?.hitPose

    private fun dibujarCaja(obj: PlacedObject3DWithRenderer) {
        val item = obj.catalogoItem
        val c = obj.renderer.getBoundingBoxCorners(obj.anchor, item.anchura, item.altura, item.profundidad)
        // With fewer than eight corners, nothing is drawn.
        if (c.size < 8) return
        for (i in 0 until 4) {
            val j = (i + 1) % 4
            // Corners 0–3 and 4–7 are the two faces. Each pass draws three edges: for example, i =
            // 3 gives 3–0, 7–4 and 3–7, twelve edges in all.
            for ((a, b) in listOf(i to j, i + 4 to j + 4, i to i + 4)) {
                lineRenderer.drawLine(viewMatrix, projMatrix, c[a][0], c[a][1], c[a][2], c[b][0], c[b][1], c[b][2])
            }
        }
    }
}
