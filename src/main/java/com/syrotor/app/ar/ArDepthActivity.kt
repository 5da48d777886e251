/*
 * Runs an ARCore session and a continuous OpenGL loop so the user can mark the corners of a room
 * on a detected floor. Taps run on the main thread and read currentHitPose, which the GL thread
 * writes every tracked frame. The render thread reads the same cornerPoints list and wallHeight to
 * draw the outline, walls and floor. Finishing with three or more points turns the list into a
 * Room3DModel, saves it on the IO dispatcher, and closes the activity. The session is created
 * either by checkArCore in onCreate or later in onResume, and its lifecycle calls follow the
 * Activity's.
 */
package com.syrotor.app.ar

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.ar.core.ArCoreApk
import com.google.ar.core.Config
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.CameraNotAvailableException
import com.syrotor.app.R
import com.syrotor.app.ar.rendering.BackgroundRenderer
import com.syrotor.app.ar.rendering.FloorRenderer
import com.syrotor.app.ar.rendering.LineRenderer
import com.syrotor.app.ar.rendering.PlaneRenderer
import com.syrotor.app.ar.rendering.PointRenderer
import com.syrotor.app.ar.rendering.ReticleRenderer
import com.syrotor.app.ar.rendering.WallRenderer
import com.syrotor.shared.data.model.Room3DModel
import com.syrotor.shared.data.repository.RoomRepository
import java.util.concurrent.CopyOnWriteArrayList
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * The activity is its own GLSurfaceView renderer. The three GL callbacks run on the surface's
 * render thread, while the lifecycle and button callbacks run on the main thread.
 */
class ArDepthActivity : AppCompatActivity(), GLSurfaceView.Renderer {

    companion object {
        private const val TAG = "ArDepthActivity"
    }

    // ── Views ──────────────────────────────────────────────────────────────
    private lateinit var surfaceView:    GLSurfaceView
    private lateinit var btnAddPoint:    Button
    private lateinit var btnFinish:      Button
    private lateinit var btnUndo:        Button
    private lateinit var tvStatus:       TextView
    private lateinit var tvPointCount:   TextView
    private lateinit var seekWallHeight: SeekBar
    private lateinit var tvWallHeightVal: TextView

    // ── ARCore ─────────────────────────────────────────────────────────────
    private var session:             Session?        = null
    private var displayRotationHelper: DisplayRotationHelper? = null

    // ── Renderers ──────────────────────────────────────────────────────────
    private val backgroundRenderer  = BackgroundRenderer()
    private val planeRenderer       = PlaneRenderer()
    private val pointCloudRenderer  = PointRenderer()
    private val lineRenderer        = LineRenderer()
    private val wallRenderer        = WallRenderer()
    private val floorRenderer       = FloorRenderer()
    private val reticleRenderer     = ReticleRenderer()

    // ── Estado de la habitación ────────────────────────────────────────────
    // Taps add and remove points on the main thread while the render thread reads them, so the
    // list copies on write and each read sees a whole list, as in ArDepthFragment.
    private val cornerPoints = CopyOnWriteArrayList<FloatArray>()  // [x, y, z] en espacio mundo
    /**
     * Defaults to 2.5 m until the slider moves. It is read every frame by the wall renderer and
     * once by finishAndSave.
     */
    var wallHeight   = 2.5f
    private var currentHitPose: Pose? = null
    /**
     * Set when tracking is lost, so that the first tracked frame afterwards calls updateUI only
     * once to replace the searching text.
     */
    private var buscandoSuperficie = false

    // ── Matrices OpenGL ────────────────────────────────────────────────────
    private val viewMatrix = FloatArray(16)
    private val projMatrix = FloatArray(16)

    /**
     * Koin resolves this lazily, so the lookup first happens in finishAndSave.
     */
    private val roomRepository: RoomRepository by inject()

    // ── Ciclo de vida de la Activity ───────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen awake while the user walks the room placing points.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_ar_depth)

        surfaceView      = findViewById(R.id.gl_surface_view)
        btnAddPoint      = findViewById(R.id.btn_add_point)
        btnFinish        = findViewById(R.id.btn_finish)
        btnUndo          = findViewById(R.id.btn_undo)
        tvStatus         = findViewById(R.id.tv_status)
        tvPointCount     = findViewById(R.id.tv_point_count)
        seekWallHeight   = findViewById(R.id.seek_wall_height)
        tvWallHeightVal  = findViewById(R.id.tv_wall_height_val)

        displayRotationHelper = DisplayRotationHelper(this)

        // Asks GLSurfaceView to keep the context, so the GL objects made in onSurfaceCreated can
        // survive a pause.
        surfaceView.preserveEGLContextOnPause = true
        // A GLES 2 context matches the GLES20 calls used throughout the renderer.
        surfaceView.setEGLContextClientVersion(2)
        surfaceView.setRenderer(this)
        // Continuous rendering refreshes the hit test and reticle every frame without explicit
        // render requests.
        surfaceView.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY

        setupButtons()
        setupWallHeightSlider()
        // When ARCore is installed this already creates the session, so onResume skips creation.
        checkArCore()
        updateUI()
    }

    override fun onResume() {
        super.onResume()
        // If creation fails, session stays null, the resume calls are skipped, and onDrawFrame
        // only clears the screen.
        if (session == null) createSession()
        try {
            session?.resume()
            surfaceView.onResume()
            displayRotationHelper?.onResume()
        } catch (e: CameraNotAvailableException) {
            showError("Cámara no disponible")
        }
    }

    /**
     * The GL thread is paused before the session. GLSurfaceView.onPause waits for the render
     * thread, so no sess.update() runs on a paused session.
     */
    override fun onPause() {
        super.onPause()
        displayRotationHelper?.onPause()
        surfaceView.onPause()
        session?.pause()
    }

    override fun onDestroy() {
        // Clearing the reference makes any later onDrawFrame return right after the clear.
        session?.close()
        session = null
        super.onDestroy()
    }

    // ── ARCore setup ──────────────────────────────────────────────────────

    private fun checkArCore() {
        // Only SUPPORTED_INSTALLED creates a session here. The two install cases ask ARCore to
        // install or update, and every other availability value shows the unsupported message.
        when (ArCoreApk.getInstance().checkAvailability(this)) {
            ArCoreApk.Availability.SUPPORTED_INSTALLED ->
                createSession()
            ArCoreApk.Availability.SUPPORTED_APK_TOO_OLD,
            ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED -> {
                try {
                    // No session is created in this branch. onResume tries createSession again
                    // when the user comes back.
                    ArCoreApk.getInstance().requestInstall(this, true)
                } catch (e: Exception) {
                    showError("ARCore no disponible: ${e.message}")
                }
            }
            else -> showError("Dispositivo no compatible con ARCore")
        }
    }

    private fun createSession() {
        try {
            // The Session constructor throws when ARCore cannot be used. The catch shows the
            // message and leaves session null.
            val newSession = Session(this)
            val config = newSession.config
            // Only horizontal planes are searched, so corner hits land on floor-like surfaces.
            // LATEST_CAMERA_IMAGE lets update() return without blocking for a new camera frame.
            config.depthMode           = Config.DepthMode.AUTOMATIC
            config.planeFindingMode    = Config.PlaneFindingMode.HORIZONTAL
            config.lightEstimationMode = Config.LightEstimationMode.ENVIRONMENTAL_HDR
            config.updateMode          = Config.UpdateMode.LATEST_CAMERA_IMAGE
            // The session is stored only after configure succeeds.
            newSession.configure(config)
            session = newSession
        } catch (e: Exception) {
            showError("Error creando sesión AR: ${e.message}")
        }
    }

    // ── Botones y controles ───────────────────────────────────────────────

    private fun setupButtons() {
        btnAddPoint.setOnClickListener {
            // The pose is read once into a local, because the render thread can replace
            // currentHitPose between the null check and its use.
            val pose = currentHitPose
            if (pose != null) {
                // Only the translation is kept and the rotation is dropped. For example, a hit at
                // (0.4, -1.2, -2.0) is stored as that array.
                cornerPoints.add(floatArrayOf(pose.tx(), pose.ty(), pose.tz()))
                updateUI()
            } else {
                tvStatus.text = "Apunta a una superficie plana"
            }
        }

        btnUndo.setOnClickListener {
            if (cornerPoints.isNotEmpty()) {
                // Undo removes the most recently added corner. The isNotEmpty guard keeps
                // lastIndex from being -1.
                cornerPoints.removeAt(cornerPoints.lastIndex)
                updateUI()
            }
        }

        btnFinish.setOnClickListener {
            // A closed floor outline needs at least three corners.
            if (cornerPoints.size >= 3) {
                finishAndSave()
            } else {
                tvStatus.text = "Añade al menos 3 puntos"
            }
        }
    }

    private fun setupWallHeightSlider() {
        seekWallHeight.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(sb: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress 0 gives 1.5 m, and progress 10 gives 2.5 m, which equals the default
                // height.
                wallHeight = 1.5f + progress * 0.1f  // 1.5m + 0.1m por paso
                tvWallHeightVal.text = "${"%.1f".format(wallHeight)}m"
            }
            override fun onStartTrackingTouch(sb: SeekBar) {}
            override fun onStopTrackingTouch(sb: SeekBar) {}
        })
    }

    private fun updateUI() {
        // updateUI is also called from onDrawFrame on the GL thread, so view changes are posted to
        // the main thread. For example, n = 1 shows "Añade 2 puntos más" and n = 2 shows "Añade 1
        // punto más".
        runOnUiThread {
            val n = cornerPoints.size
            tvPointCount.text = "Puntos: $n"
            btnFinish.isEnabled = n >= 3
            btnUndo.isEnabled   = n > 0
            tvStatus.text = when {
                n == 0 -> "Apunta al suelo y pulsa '+ Punto'"
                n < 3  -> "Añade ${3 - n} punto${if (3 - n == 1) "" else "s"} más"
                else   -> "¡Listo! Añade más puntos o guarda"
            }
        }
    }

    private fun finishAndSave() {
        // Como en ArDepthFragment: el área y el perímetro salen de las esquinas.
        val room = Room3DModel.fromArPoints(
            cornerPoints.map { p -> Triple(p[0], p[1], p[2]) },
            "Habitación ${System.currentTimeMillis()}",
            wallHeight
        )
        
        // lifecycleScope cancels this work if the activity is destroyed. The save runs on IO, then
        // the toast and finish run on Main.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                roomRepository.saveRoomLocal(room)
            }
            withContext(Dispatchers.Main) {
                Toast.makeText(this@ArDepthActivity, "Guardado: ${room.name}", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    // ── GLSurfaceView.Renderer (loop principal de OpenGL) ─────────────────

    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1f)
        try {
            // Each renderer builds its GL objects here because a current context exists only on
            // this thread. A failure is logged and the loop still runs.
            backgroundRenderer.createOnGlThread(this)
            planeRenderer.createOnGlThread(this, "models/trigrid.png")
            pointCloudRenderer.createOnGlThread(this)
            lineRenderer.createOnGlThread(this)
            wallRenderer.createOnGlThread(this)
            floorRenderer.createOnGlThread(this)
            reticleRenderer.createOnGlThread(this)
        } catch (e: Exception) {
            Log.e(TAG, "Error en onSurfaceCreated", e)
        }
    }

    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        // The size is passed to the rotation helper so that updateSessionIfNeeded can later pass
        // display geometry to the session.
        displayRotationHelper?.onSurfaceChanged(width, height)
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10) {
        // The clear runs before the session check, so a missing session leaves a dark grey frame.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        val sess = session ?: return

        try {
            // 1. Asociar textura de cámara al session
            sess.setCameraTextureName(backgroundRenderer.textureId)

            // 2. Actualizar rotación de display
            displayRotationHelper?.updateSessionIfNeeded(sess)

            // 3. Obtener frame de ARCore
            val frame  = sess.update()
            val camera = frame.camera

            // 4. Dibujar fondo (vídeo de cámara)
            backgroundRenderer.draw(frame)

            // While the camera is not tracking, only the camera background is drawn and nothing
            // else in the frame is updated.
            if (camera.trackingState != TrackingState.TRACKING) {
                buscandoSuperficie = true
                runOnUiThread { tvStatus.text = "Buscando superficie…" }
                return
            }
            // Once tracking is back, the status of the points replaces the searching message.
            if (buscandoSuperficie) { buscandoSuperficie = false; updateUI() }

            // 5. Obtener matrices de vista y proyección
            camera.getViewMatrix(viewMatrix, 0)
            // Geometry nearer than 0.1 m or farther than 100 m is clipped.
            camera.getProjectionMatrix(projMatrix, 0, 0.1f, 100f)

            // 6. Dibujar planos detectados
            val planes = sess.getAllTrackables(Plane::class.java)
            planeRenderer.drawPlanes(planes, camera.displayOrientedPose, projMatrix)

            // 7. Dibujar point cloud (depth cloud)
            frame.acquirePointCloud().use { pointCloud ->
                pointCloudRenderer.update(pointCloud)
                pointCloudRenderer.draw(viewMatrix, projMatrix)
            }

            // 8. HitTest en el centro de la pantalla
            val cx = surfaceView.width / 2f
            val cy = surfaceView.height / 2f
            // ARCore returns hits nearest first. The first one that lies inside a tracked plane's
            // polygon becomes the aim point.
            val hit = frame.hitTest(cx, cy).firstOrNull { h ->
                val t = h.trackable
                t is Plane && t.isPoseInPolygon(h.hitPose) &&
                t.trackingState == TrackingState.TRACKING
            }
            currentHitPose = hit?.hitPose

            // Dibujar retícula en el punto de hit
            if (hit != null) {
                reticleRenderer.draw(hit.hitPose, viewMatrix, projMatrix)
            }

            // 9. Dibujar líneas de conexión entre puntos
            if (cornerPoints.size >= 2) {
                // With three or more corners the first point is appended again, so four corners
                // give five line vertices that close the loop. Two corners draw a single segment.
                val linePts = if (cornerPoints.size >= 3)
                    cornerPoints + listOf(cornerPoints[0])   // cerrar el polígono
                else
                    cornerPoints
                lineRenderer.setPoints(linePts)
                lineRenderer.draw(viewMatrix, projMatrix)
            }

            // 10. Dibujar paredes y suelo cuando hay suficientes puntos
            if (cornerPoints.size >= 3) {
                // Walls and floor are rebuilt every frame from the current list and height, so
                // undo and slider changes show at once.
                wallRenderer.setCornerPoints(cornerPoints, wallHeight)
                wallRenderer.draw(viewMatrix, projMatrix)

                floorRenderer.setCornerPoints(cornerPoints)
                floorRenderer.draw(viewMatrix, projMatrix)
            }

        } catch (e: CameraNotAvailableException) {
            Log.e(TAG, "Camera not available", e)
        } catch (e: Exception) {
            Log.e(TAG, "onDrawFrame error", e)
        }
    }

    /**
     * Shows the message both as a long toast and in the status line with a warning prefix, until
     * the next updateUI overwrites it.
     */
    private fun showError(msg: String) {
        runOnUiThread {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            tvStatus.text = "⚠ $msg"
        }
    }
}
