/*
 * Guides the user through placing one ARCore anchor per CatalogoItem.AnchorType, in enum order, on
 * a horizontal plane hit at the centre of the screen. Once the last anchor is placed, it loads a
 * model for each anchor and hands each pair to addModelWithRenderer. The same object is the
 * GLSurfaceView renderer: onDrawFrame runs on the render thread, updates the session, draws the
 * camera image, refreshes currentHitPose and draws placedObjects. colocarAncla runs on the main
 * thread and reads that pose to create anchors. The session is created in onResume while it is
 * null, paused after the GL view and closed in onDestroy.
 */
package com.syrotor.app.ar

import android.graphics.Color
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.ar.core.Anchor
import com.google.ar.core.Config
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.CameraNotAvailableException
import com.syrotor.app.ar.model.PlacedObject3DWithRenderer
import com.syrotor.app.ar.rendering.BackgroundRenderer
import com.syrotor.app.ar.rendering.ObjLoader
import com.syrotor.app.ar.rendering.ObjModel
import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.repository.CatalogoRepository
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * Reforma de baño: el usuario apunta al suelo y coloca un ancla por cada tipo de instalación;
 * con todas colocadas se carga el modelo de cada una y se dibuja sobre su ancla.
 * El fragment es también el renderer GL: los callbacks GL corren en el hilo de render y los
 * clicks en el hilo principal.
 */
class ArReformaBanoFragment : Fragment(), GLSurfaceView.Renderer {

    companion object {
        private const val TAG = "ArReformaBanoFragment"
    }

    /** Un punto de instalación (desagüe, toma) colocado en el suelo. */
    data class AnclaInstalacion(val tipo: CatalogoItem.AnchorType, val anchor: Anchor)

    private lateinit var glSurfaceView: GLSurfaceView
    private lateinit var tvInstrucciones: TextView
    private lateinit var btnColocar: Button

    /**
     * Null until createSession succeeds and again after onDestroy. Every use checks for null, so a
     * failed creation leaves only the clear color on screen.
     */
    private var session: Session? = null
    /**
     * Created in onCreateView. It receives the surface size in onSurfaceChanged and applies it to
     * the session each frame.
     */
    private var displayRotationHelper: DisplayRotationHelper? = null
    private val backgroundRenderer = BackgroundRenderer()
    /**
     * Both matrices are rewritten on every tracked frame and passed to each placed object's
     * renderer. The projection uses near and far clipping planes of 0.1 and 100 metres.
     */
    private val viewMatrix = FloatArray(16)
    private val projMatrix = FloatArray(16)
    /**
     * Written on the GL thread and read by colocarAncla on the main thread. It is null when the
     * screen centre hits no tracked plane. While tracking is lost it keeps its last value, because
     * onDrawFrame returns before the hit test.
     */
    private var currentHitPose: Pose? = null

    private val catalogoRepository: CatalogoRepository by inject()

    /** True once the GL renderers exist; models added before that are dropped. */
    val isGlReady = AtomicBoolean(false)
    /**
     * Filled only when getCatalogo succeeds. If it stays empty, every anchor falls back to the box
     * model.
     */
    var allCatalogoItems: List<CatalogoItem> = emptyList()
    /**
     * An entry's index equals its AnchorType's ordinal, because colocarAncla picks the type from
     * the current size.
     */
    private val anclas = mutableListOf<AnclaInstalacion>()
    // Added on the GL thread, read on the main thread
    val placedObjects: MutableList<PlacedObject3DWithRenderer> = CopyOnWriteArrayList()

    /**
     * The view tree is built in code: the GL surface fills the frame, the instructions are pinned
     * to the top and the place button sits at the bottom centre.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        displayRotationHelper = DisplayRotationHelper(context)
        glSurfaceView = GLSurfaceView(context).apply {
            // Asks GLSurfaceView to keep the EGL context while paused, so GL objects can survive
            // onPause where the device allows it.
            preserveEGLContextOnPause = true
            setEGLContextClientVersion(2)
            // Because this fragment is the renderer, its three Renderer callbacks run on the GL
            // thread, not the main thread.
            setRenderer(this@ArReformaBanoFragment)
            renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        }
        tvInstrucciones = TextView(context).apply {
            setTextColor(Color.WHITE)
            setPadding(32, 32, 32, 32)
        }
        btnColocar = Button(context).apply { setOnClickListener { colocarAncla() } }
        // Labels follow the current anchor count, which is zero on a fresh fragment.
        updateUI()
        return FrameLayout(context).apply {
            addView(glSurfaceView)
            addView(tvInstrucciones, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
            addView(btnColocar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        }
    }

    /**
     * Creation is retried on every resume while session is null. The session is resumed before the
     * GL view starts drawing.
     */
    override fun onResume() {
        super.onResume()
        if (session == null) createSession()
        try {
            session?.resume()
            glSurfaceView.onResume()
            displayRotationHelper?.onResume()
        } catch (e: CameraNotAvailableException) {
            Toast.makeText(context, "Cámara no disponible", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The teardown order is the reverse of onResume: the rotation listener first, then the GL
     * view, then the session.
     */
    override fun onPause() {
        super.onPause()
        displayRotationHelper?.onPause()
        glSurfaceView.onPause()
        session?.pause()
    }

    /**
     * Setting session to null makes any later onDrawFrame return right after clearing the screen.
     */
    override fun onDestroy() {
        session?.close()
        session = null
        super.onDestroy()
    }

    /**
     * Only horizontal planes are detected, so hit tests find floor-like surfaces only.
     * LATEST_CAMERA_IMAGE makes update return at once with the newest image instead of blocking
     * for a new frame.
     */
    private fun createSession() {
        try {
            val newSession = Session(requireContext())
            val config = newSession.config
            config.planeFindingMode = Config.PlaneFindingMode.HORIZONTAL
            config.updateMode = Config.UpdateMode.LATEST_CAMERA_IMAGE
            newSession.configure(config)
            session = newSession
        } catch (e: Exception) {
            Toast.makeText(context, "Error creando sesión AR: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Uses glSurfaceView, which is lateinit, so it must not be called before onCreateView. The
     * action runs on the render thread between frames.
     */
    fun runOnGlThread(action: () -> Unit) {
        glSurfaceView.queueEvent(action)
    }

    /** Catalogue item that stands in when the catalogue has none for the type. */
    fun dummyCatalogoItem(tipo: CatalogoItem.AnchorType) = CatalogoItem(
        id = 0,
        categoria = "Baño",
        subcategoria = "Instalación",
        nombre = tipo.displayName,
        descripcion = "",
        precio = "0",
        nombre_pach = tipo.name.lowercase()
    )

    // ── Anclas ─────────────────────────────────────────────────────────────

    private fun colocarAncla() {
        // Both values are copied to locals because currentHitPose is written by the render thread
        // and could change between the null check and createAnchor.
        val pose = currentHitPose
        val sess = session
        if (pose == null || sess == null) {
            tvInstrucciones.text = "Apunta a una superficie plana"
            return
        }
        // After k anchors the next type is entries[k]. updateUI hides the button once every type
        // is placed, so this index stays in range.
        val tipo = CatalogoItem.AnchorType.entries[anclas.size]
        anclas.add(AnclaInstalacion(tipo, sess.createAnchor(pose)))
        updateUI()
        // Models load once, on the tap that places the last type.
        if (anclas.size == CatalogoItem.AnchorType.entries.size) cargarModelos()
    }

    private fun updateUI() {
        // getOrNull returns null once every type is placed. That switches the screen to the
        // loading text and hides the button, and nothing makes it visible again.
        val tipo = CatalogoItem.AnchorType.entries.getOrNull(anclas.size)
        if (tipo != null) {
            tvInstrucciones.text = "Apunta al suelo y coloca: ${tipo.displayName}"
            btnColocar.text = "Colocar ${tipo.displayName}"
        } else {
            tvInstrucciones.text = "Cargando modelos…"
            btnColocar.visibility = View.GONE
        }
    }

    /**
     * Each anchor takes the model of the catalogue item for its type; with no such item (or no
     * model to load) a plain box stands in.
     */
    private fun cargarModelos() {
        // Tied to the view lifecycle, so it is cancelled if the view is destroyed. The coroutine
        // starts on the main thread, and only the map block runs on IO.
        viewLifecycleOwner.lifecycleScope.launch {
            catalogoRepository.getCatalogo().onSuccess { allCatalogoItems = it }
            val modelos = withContext(Dispatchers.IO) {
                // One model per anchor, in anchor order, so the zip below pairs each anchor with
                // its own model.
                anclas.map { ancla ->
                    val tipo = ancla.tipo.name.lowercase()
                    // The key is the enum name in lower case, and the first catalogue item whose
                    // nombre_pach contains it, ignoring case, wins. For example, a constant ABC
                    // gives "abc", which matches a nombre_pach of "x_ABC_1".
                    allCatalogoItems.find { it.nombre_pach.contains(tipo, ignoreCase = true) }
                        ?.let { ObjLoader.loadFromUrl(it.fullModelo3D).getOrNull() }
                        ?: modeloCaja()
                }
            }
            // Nothing is added until every model has loaded, and the adding happens back on the
            // main thread.
            anclas.zip(modelos).forEach { (ancla, modelo) -> addModelWithRenderer(modelo, ancla) }
            tvInstrucciones.text = ""
            showModelsLoadedToast()
        }
    }

    /** Caja de 1 m con la base en y = 0. */
    private fun modeloCaja() = ObjModel(
        vertices = floatArrayOf(
            -0.5f, 0f, -0.5f, 0.5f, 0f, -0.5f, 0.5f, 0f, 0.5f, -0.5f, 0f, 0.5f,
            -0.5f, 1f, -0.5f, 0.5f, 1f, -0.5f, 0.5f, 1f, 0.5f, -0.5f, 1f, 0.5f
        ),
        normals = FloatArray(24) { if (it % 3 == 1) 1f else 0f },
        texCoords = FloatArray(16),
        indices = intArrayOf(0, 2, 1, 0, 3, 2, 4, 5, 6, 4, 6, 7, 0, 1, 5, 0, 5, 4, 1, 2, 6, 1, 6, 5, 2, 3, 7, 2, 7, 6, 3, 0, 4, 3, 4, 7)
    )

    // ── GLSurfaceView.Renderer ─────────────────────────────────────────────

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // This dark grey is all that shows when onDrawFrame has no session to draw.
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1f)
        try {
            // Creates the camera texture whose id onDrawFrame hands to the session. isGlReady is
            // set only if this succeeds.
            backgroundRenderer.createOnGlThread(requireContext())
            isGlReady.set(true)
        } catch (e: Exception) {
            Log.e(TAG, "Error en onSurfaceCreated", e)
        }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        // Marks the geometry as changed, so the next frame sets the session's display geometry
        // before update.
        displayRotationHelper?.onSurfaceChanged(width, height)
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        // The screen is cleared first, so without a session only the clear color shows.
        val sess = session ?: return
        try {
            // Set on every frame, before update, so ARCore writes the camera image into the
            // texture that backgroundRenderer draws.
            sess.setCameraTextureName(backgroundRenderer.textureId)
            displayRotationHelper?.updateSessionIfNeeded(sess)
            val frame = sess.update()
            val camera = frame.camera
            backgroundRenderer.draw(frame)
            // The camera image is drawn even without tracking. The matrices, hit pose and placed
            // objects are handled only while the camera tracks.
            if (camera.trackingState != TrackingState.TRACKING) return

            camera.getViewMatrix(viewMatrix, 0)
            camera.getProjectionMatrix(projMatrix, 0, 0.1f, 100f)

            // Hit test en el centro de la pantalla, sobre un plano detectado
            currentHitPose = frame.hitTest(glSurfaceView.width / 2f, glSurfaceView.height / 2f).firstOrNull { h ->
                val t = h.trackable
                // A hit counts only if it falls inside the plane's detected polygon and the plane
                // itself is tracking. Hits on the plane's infinite extension outside the polygon
                // are skipped.
                t is Plane && t.isPoseInPolygon(h.hitPose) && t.trackingState == TrackingState.TRACKING
            }?.hitPose

            // Iterating a CopyOnWriteArrayList walks a snapshot, so adds from another thread do
            // not disturb this loop.
            placedObjects.forEach { obj ->
                val item = obj.catalogoItem
                obj.renderer.draw(viewMatrix, projMatrix, obj.anchor, item.anchura, item.altura, item.profundidad)
            }
        } catch (e: Exception) {
            // A failing frame is logged and dropped, and the render loop keeps going.
            Log.e(TAG, "onDrawFrame error", e)
        }
    }
}
