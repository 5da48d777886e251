package com.syrotor.app.ar

import android.Manifest
import android.app.Application
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.os.Looper
import android.widget.SeekBar
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.ar.core.Plane
import com.google.ar.core.Session
import com.syrotor.app.AppTestBase
import com.syrotor.app.R
import com.syrotor.shared.data.repository.RoomRepository
import com.syrotor.stubs.arcore.StandInDevice
import com.syrotor.stubs.arcore.StandInDevice.FLOOR_Y
import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

/**
 * El escaneo de habitación (ArDepthActivity) sobre el dispositivo sustituto de ARCore. La prueba
 * hace de hilo GL: superficie creada, tamaño de la superficie y un frame tras cada movimiento.
 */
class ArDepthActivityTest : AppTestBase() {

    /**
     * A GL10 whose every call returns null, so the GL callbacks run with no real GL context.
     */
    private val gl = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10

    @Before
    fun phone() {
        StandInDevice.reset()
        // Granted before launch, so the activity can open the camera.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
    }

    private fun scan(block: ArDepthActivity.() -> Unit): ActivityScenario<ArDepthActivity> =
        ActivityScenario.launch(ArDepthActivity::class.java).onActivity { a ->
            val surface = a.requireViewById<GLSurfaceView>(R.id.gl_surface_view)
            // The order a GLSurfaceView uses: surface created, then sized to the view's current
            // size, then frames.
            a.onSurfaceCreated(gl, object : EGLConfig() {})
            a.onSurfaceChanged(gl, surface.width, surface.height)
            a.block()
        }

    private fun ArDepthActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    /** Mueve el móvil para que el centro de la pantalla mire al punto (x, suelo, z) y pulsa "+ Punto". */
    private fun ArDepthActivity.addCorner(x: Float, z: Float) {
        StandInDevice.aimAt(x, FLOOR_Y, z)
        // The frame has to come between aiming and the click, or the point would use the previous
        // pose.
        onDrawFrame(gl)
        requireViewById<TextView>(R.id.btn_add_point).performClick()
    }

    @Test
    fun marcaCincoEsquinasYGuardaLaHabitacionConSuAreaYPerimetro() {
        savedSession()
        // Un rectángulo de 3 x 1,5 m con un pico de 0,4 m al fondo
        val corners = listOf(-1.5f to -1f, 1.5f to -1f, 1.5f to -2.5f, 0f to -2.9f, -1.5f to -2.5f)
        scan {
            assertEquals("Apunta al suelo y pulsa '+ Punto'", text(R.id.tv_status))
            onDrawFrame(gl)                       // el móvil recto: el centro no ve el suelo
            requireViewById<TextView>(R.id.btn_add_point).performClick()
            assertEquals("Apunta a una superficie plana", text(R.id.tv_status))

            // One corner, then undo brings the count back to 0.
            addCorner(0f, -2f)
            assertEquals("Puntos: 1", text(R.id.tv_point_count))
            requireViewById<TextView>(R.id.btn_undo).performClick()
            assertEquals("Puntos: 0", text(R.id.tv_point_count))

            corners.forEach { (x, z) -> addCorner(x, z) }
            assertEquals("Puntos: 5", text(R.id.tv_point_count))
            assertEquals("¡Listo! Añade más puntos o guarda", text(R.id.tv_status))
            // Height = 1.5 + progress × 0.1 m, so progress 13 gives 2.8 m.
            requireViewById<SeekBar>(R.id.seek_wall_height).progress = 13
            assertEquals("2.8m", text(R.id.tv_wall_height_val))
            requireViewById<TextView>(R.id.btn_finish).performClick()
        }
        val repo = GlobalContext.get().get<RoomRepository>()
        // Saving finishes off the main thread; poll for up to 30 s, idling the main looper so work
        // posted to it completes.
        val deadline = System.currentTimeMillis() + 30_000
        while (repo.getAllRoomsLocal().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // single() also asserts that exactly one room was saved.
        val room = repo.getAllRoomsLocal().single()
        assertEquals(2.8f, room.wallHeight, 1e-4f)
        // Rectangle 3 × 1.5 = 4.5 m², plus the peak triangle ½ × 3 × 0.4 = 0.6 m².
        assertEquals(4.5f + 0.6f, room.area, 1e-3f)
        // Front edge 3 m, two sides of 1.5 m, and two slanted edges of √(1.5² + 0.4²) each.
        assertEquals(6f + 2 * Math.hypot(1.5, 0.4).toFloat(), room.perimeter, 1e-3f)
        assertEquals(corners.size, room.cornerPoints.size)
        // Corners keep the order they were marked in, and all lie at floor height.
        corners.zip(room.cornerPoints).forEach { (c, p) ->
            assertEquals(c.first, p.x, 1e-3f); assertEquals(FLOOR_Y, p.y, 1e-3f); assertEquals(c.second, p.z, 1e-3f)
        }

        // The main app must then list the saved room by its name.
        launch()
        waitForText(room.name)
    }

    @Test
    fun textosDeEstadoYReglaDeTresPuntos() {
        scan {
            addCorner(0f, -2f)
            // The status counts down to the three-point minimum.
            assertEquals("Añade 2 puntos más", text(R.id.tv_status))
            addCorner(1f, -2f)
            assertEquals("Añade 1 punto más", text(R.id.tv_status))
            assertFalse(requireViewById<TextView>(R.id.btn_finish).isEnabled)
            // performClick calls the listener even on a disabled button, so this checks the
            // handler's own guard.
            requireViewById<TextView>(R.id.btn_finish).performClick()
            assertEquals("Añade al menos 3 puntos", text(R.id.tv_status))

            // El suelo detectado acaba a 3 m: más allá no hay superficie donde marcar
            addCorner(0f, -5f)
            assertEquals("Apunta a una superficie plana", text(R.id.tv_status))
            // The refused point leaves the count at 2.
            assertEquals("Puntos: 2", text(R.id.tv_point_count))

            // With tracking off, one frame is enough to change the status.
            StandInDevice.tracking = false
            onDrawFrame(gl)
            assertEquals("Buscando superficie…", text(R.id.tv_status))
        }
    }

    @Test
    fun alturaDeParedEnPasosDeDiezCentimetros() {
        scan {
            val seek = requireViewById<SeekBar>(R.id.seek_wall_height)
            // Progress 0 gives 1.5 m and 10 gives 2.5 m, the same 0.1 m steps.
            seek.progress = 0
            assertEquals("1.5m", text(R.id.tv_wall_height_val))
            seek.progress = 10
            assertEquals("2.5m", text(R.id.tv_wall_height_val))
            // The activity's wallHeight follows the slider as well as the label.
            assertEquals(2.5f, wallHeight, 1e-4f)
        }
    }

    @Test
    fun hitTestDelDispositivoSustitutoEnPosesConocidas() {
        val session = Session(ApplicationProvider.getApplicationContext())
        session.setDisplayGeometry(0, 1000, 2000)
        session.resume()
        fun centreHit(): FloatArray? = session.update().hitTest(500f, 1000f).firstOrNull()?.hitPose
            ?.let { floatArrayOf(it.tx(), it.ty(), it.tz()) }

        StandInDevice.hold(0f, 0f, 0f, 0f, -45f)             // 45° hacia abajo: el suelo a 1,4 m delante
        assertArrayEquals(floatArrayOf(0f, FLOOR_Y, -1.4f), centreHit())
        StandInDevice.hold(1f, 0f, 0f, 90f, -45f)            // girado a la izquierda
        // Held at x = 1 and turned left, the ray runs along −x: 1 − 1.4 = −0.4.
        assertArrayEquals(floatArrayOf(-0.4f, FLOOR_Y, 0f), centreHit())
        StandInDevice.hold(0f, 0f, 0f, 0f, 0f)               // recto: el rayo no corta el suelo
        assertEquals(null, centreHit())

        // El borde superior de la pantalla, con el móvil 60° hacia abajo, mira 30° hacia abajo
        StandInDevice.hold(0f, 0f, 0f, 0f, -60f)
        val frame = session.update()
        val top = frame.hitTest(500f, 0f).single()
        // The top edge looks 30° down: z = −1.4 / tan 30° ≈ −2.425 m, still within the 3 m floor.
        assertEquals(-1.4f / Math.tan(Math.toRadians(30.0)).toFloat(), top.hitPose.tz(), 1e-3f)
        // The hit lies inside the floor plane's polygon.
        assertTrue((top.trackable as Plane).isPoseInPolygon(top.hitPose))
        // Las matrices de la cámara (las de los renderers) llevan ese punto al mismo borde
        val view = FloatArray(16); val proj = FloatArray(16); val vp = FloatArray(16); val clip = FloatArray(4)
        frame.camera.getViewMatrix(view, 0)
        frame.camera.getProjectionMatrix(proj, 0, 0.1f, 100f)
        // vp applies the view matrix first, then the projection.
        Matrix.multiplyMM(vp, 0, proj, 0, view, 0)
        Matrix.multiplyMV(clip, 0, vp, 0, floatArrayOf(top.hitPose.tx(), top.hitPose.ty(), top.hitPose.tz(), 1f), 0)
        // NDC x 0 and y 1 put the point horizontally centred on the top edge.
        assertEquals(0f, clip[0] / clip[3], 1e-4f)
        assertEquals(1f, clip[1] / clip[3], 1e-4f)
    }

    /**
     * Compares with a 1e-4 tolerance; a null actual fails the assertion.
     */
    private fun assertArrayEquals(expected: FloatArray, actual: FloatArray?) =
        org.junit.Assert.assertArrayEquals(expected, actual, 1e-4f)
}
