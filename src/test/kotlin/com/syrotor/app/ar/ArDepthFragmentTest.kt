package com.syrotor.app.ar

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Button
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.syrotor.app.AppTestBase
import com.syrotor.app.R
import com.syrotor.app.ar.model.PlacedObject3DWithRenderer
import com.syrotor.app.ar.model.PlacedObjectData
import com.syrotor.app.ar.model.toPlacedObjectData
import com.syrotor.app.ar.rendering.Obj3DRenderer
import com.syrotor.app.ar.rendering.ObjModel
import com.syrotor.app.ar.repository.Room3DRepository
import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.model.Room3DModel
import com.syrotor.stubs.arcore.StandInDevice
import com.syrotor.stubs.arcore.StandInDevice.FLOOR_Y
import java.lang.reflect.Proxy
import java.time.Duration
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * El escaneo AR con muebles (ArDepthFragmentActivity + ArDepthFragment) sobre el dispositivo
 * sustituto de ARCore y el servidor sustituto. La prueba hace de hilo GL: superficie creada,
 * tamaño y los frames.
 */
class ArDepthFragmentTest : AppTestBase() {

    /**
     * A GL10 whose calls do nothing, so the callbacks run with no GL context.
     */
    private val gl = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10
    /**
     * Getters, so each access reads the current application and the repository singleton of the
     * moment.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val rooms get() = Room3DRepository.getInstance(app)

    @Before
    fun phone() {
        StandInDevice.reset()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // El singleton guarda el contexto de la aplicación: cada prueba tiene la suya
        Room3DRepository::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    // ── Ayudas ────────────────────────────────────────────────────────────────

    private fun ActivityScenario<ArDepthFragmentActivity>.scan(block: ArDepthFragment.() -> Unit) = onActivity { a ->
        val f = a.supportFragmentManager.findFragmentById(R.id.fragmentContainerAr) as ArDepthFragment
        f.onSurfaceCreated(gl, object : EGLConfig() {})
        // Created, then sized to the fragment's GL view, before the block runs any frames.
        f.onSurfaceChanged(gl, f.binding.glSurfaceAr.width, f.binding.glSurfaceAr.height)
        f.block()
    }

    private fun ArDepthFragment.frame() = onDrawFrame(gl)

    /**
     * Polls cond for up to 30 s. Each round advances the main looper by 50 ms, draws a frame so
     * the fragment's per-frame work progresses, and sleeps 10 ms for background threads. cond is
     * checked before any frame, and a timeout throws "tiempo agotado".
     */
    private fun ArDepthFragment.until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "tiempo agotado" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            frame()
            Thread.sleep(10)
        }
    }

    private fun ArDepthFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun ArDepthFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    /**
     * Sends DOWN and, unless up is false, UP at the same point and time; a lone DOWN leaves a held
     * press, which the joystick needs.
     */
    private fun ArDepthFragment.touch(v: View, x: Float, y: Float, up: Boolean = true) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        if (up) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun ArDepthFragment.row(rv: RecyclerView, i: Int): View {
        // La lista llega en diferido (ListAdapter): se pide el desplazamiento hasta que la fila existe
        until { rv.scrollToPosition(i); rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Las cuatro esquinas de una habitación de 3 x 2 m y "Siguiente". */
    private fun ArDepthFragment.scanCorners() {
        // A 3 × 2 m rectangle, so 6 m² of area and a 10 m perimeter.
        listOf(-1.5f to -1f, 1.5f to -1f, 1.5f to -3f, -1.5f to -3f).forEach { (x, z) ->
            StandInDevice.aimAt(x, FLOOR_Y, z)
            frame()
            click(R.id.btnAddPoint)
        }
        // Paso2 saves the room and opens the catalogue step.
        click(R.id.btnPaso2)
    }

    /** [scanCorners]: la habitación guardada. */
    private fun ArDepthFragment.scanRoom(): Room3DModel {
        scanCorners()
        // The !! fails if Paso2 did not set a current room.
        return currentRoom3D!!
    }

    /** "Colocar" en [name] (catálogo sin filtrar): su modelo cargado. */
    private fun ArDepthFragment.colocar(name: String) {
        // Waits for the catalogue to load, then clicks the "Colocar" button of the row with that
        // name, found by its tag.
        until { allCatalogoItems.isNotEmpty() }
        row(binding.rvCatalogo, allCatalogoItems.indexOfFirst { it.nombre == name }).findViewWithTag<View>("btnColocar").performClick()
        // The prompt changes to this text once the model is loaded and waiting for a touch.
        until { text(R.id.tvInstrucciones) == "Toca el suelo para colocar: $name" }
    }

    /** [colocar] y un toque en el centro de la pantalla, que mira al suelo en (x, z). */
    private fun ArDepthFragment.place(name: String, x: Float, z: Float) {
        colocar(name)
        StandInDevice.aimAt(x, FLOOR_Y, z)
        // The touch lands on the screen centre, where the device now aims.
        touch(binding.glSurfaceAr, binding.glSurfaceAr.width / 2f, binding.glSurfaceAr.height / 2f)
        until { text(R.id.tvInstrucciones) == "✅ $name colocado" }
    }

    private fun saved(roomId: String) = rooms.loadPlacedObjects(roomId)

    // ── Trabajos ──────────────────────────────────────────────────────────────

    @Test
    fun cuatroEsquinasGuardanLaHabitacion() {
        ActivityScenario.launch(ArDepthFragmentActivity::class.java).scan {
            assertEquals("Apunta al suelo y pulsa '+ Punto'", text(R.id.tvInstrucciones))
            click(R.id.btnPaso2)
            // With no points, Paso2 refuses and states the minimum.
            assertEquals("Añade al menos 3 puntos", text(R.id.tvInstrucciones))
            val room = scanRoom()
            assertEquals("Puntos: 4", text(R.id.tvMeasurements))

            val kept = rooms.getRoomById(room.id)!!
            assertEquals(4, kept.cornerPoints.size)
            assertEquals(6f, kept.area, 1e-3f)
            assertEquals(FLOOR_Y, kept.cornerPoints[0].y, 1e-3f)
            // After saving, the catalogue replaces the main panel.
            assertEquals(View.VISIBLE, binding.catalogoContainer.visibility)
            assertEquals(View.GONE, binding.panelPrincipal.visibility)
        }
    }

    @Test
    fun habitacionesGuardadasQueNoSeLeenNoSeSobrescriben() {
        // Guardadas por otra versión de la app: a su objeto le faltan campos obligatorios
        val prefs = app.getSharedPreferences("syrotor_prefs", Context.MODE_PRIVATE)
        // One room whose placed object has only an id, so it cannot be decoded.
        val antiguas = """[{"id":"sala","name":"Sala","placedObjects":[{"id":"x"}]}]"""
        // commit() writes synchronously, so the data is there before the activity launches.
        prefs.edit().putString("rooms_local_v2", antiguas).commit()
        ActivityScenario.launch(ArDepthFragmentActivity::class.java).scan {
            scanCorners()
            // Saving fails instead of replacing data it could not read.
            assertEquals("⚠ No se pudo guardar la habitación", text(R.id.tvInstrucciones))
        }
        // The stored string is unchanged, byte for byte.
        assertEquals(antiguas, prefs.getString("rooms_local_v2", null))
    }

    @Test
    fun catalogoFiltraPorCategoriaSubcategoriaYBusqueda() {
        ActivityScenario.launch(ArDepthFragmentActivity::class.java).scan {
            scanRoom()
            val count = { binding.rvCatalogo.adapter!!.itemCount }
            until { count() == 6 }
            assertEquals(listOf("Todos", "Baño", "Salón"), (0 until binding.tabCategories.tabCount).map { binding.tabCategories.getTabAt(it)!!.text.toString() })

            // Tab index 2, "Salón", narrows the list to 2 items.
            binding.tabCategories.getTabAt(2)!!.select()
            until { count() == 2 }
            // The row is fetched again on each use, since filtering can rebind the list.
            val sofas = { row(binding.rvSubcategories, 1) as TextView }
            assertEquals("Sofás", sofas().text.toString())
            // Selecting "Sofás" leaves 1 item; clicking it again clears the subcategory back to 2.
            sofas().performClick()
            until { count() == 1 }
            assertEquals("Sofá Lino 3 plazas", (row(binding.rvCatalogo, 0).findViewWithTag<TextView>("tvNombre")).text.toString())
            sofas().performClick()
            until { count() == 2 }

            // Searching "roble" leaves 1 item.
            binding.etSearchCatalogo.setText("roble")
            until { count() == 1 }
            assertEquals("Mesa de centro Roble", (row(binding.rvCatalogo, 0).findViewWithTag<TextView>("tvNombre")).text.toString())
        }
    }

    @Test
    fun colocarCargaElModeloYUnToqueLoDejaEnElSueloYSeGuarda() {
        ActivityScenario.launch(ArDepthFragmentActivity::class.java).scan {
            val room = scanRoom()
            colocar("Sofá Lino 3 plazas")
            // The selected model's dimensions and the scalable flag are shown before it is placed.
            assertTrue(text(R.id.tvMeasurements).contains("• Ancho: 2.1 m\n• Alto: 0.85 m\n• Profundo: 0.95 m\n\n🔧 Escalable"))
            StandInDevice.aimAt(0.5f, FLOOR_Y, -2f)
            touch(binding.glSurfaceAr, binding.glSurfaceAr.width / 2f, binding.glSurfaceAr.height / 2f)
            frame()
            assertEquals(1, placedObjects.size)
            // La caja del objeto abarca el modelo dibujado: del suelo a sus 0,85 m de alto
            val caja = placedObjects.single().let { it.renderer.getBoundingBoxCorners(it.anchor, 2.1f, 0.85f, 0.95f) }
            assertEquals(FLOOR_Y, caja[0][1], 1e-3f)
            assertEquals(FLOOR_Y + 0.85f, caja[4][1], 1e-3f)
            // Guardado y su aviso, antes de cargar otro modelo: el aviso no tapa el error de después
            until { text(R.id.tvInstrucciones) == "✅ Sofá Lino 3 plazas colocado" }
            val obj = saved(room.id).single()
            // Stored with catalogue id "5" and the hit point as its position.
            assertEquals("5", obj.catalogoItemId)
            assertEquals(0.5f, obj.positionX, 1e-3f)
            assertEquals(FLOOR_Y, obj.positionY, 1e-3f)
            assertEquals(-2f, obj.positionZ, 1e-3f)

            // Un modelo que no se puede descargar: el texto de error
            System.setProperty("syrotor.server", "http://127.0.0.1:1")
            // Back to the catalogue step without losing the placed sofa.
            click(R.id.btnVolverPasoAtras)
            assertEquals(View.VISIBLE, binding.catalogoContainer.visibility)
            // Row 5 is the last of the six items.
            row(binding.rvCatalogo, 5).findViewWithTag<View>("btnColocar").performClick()
            until { text(R.id.tvInstrucciones) == "Error al cargar el modelo" }
            assertEquals("Intenta con otro objeto", text(R.id.tvMeasurements))
            // After the error, placement mode is off and the sofa is still the only object.
            assertFalse(isPlacementMode)
            assertEquals(1, placedObjects.size)
        }
    }

    @Test
    fun listaMoverRotarYEliminarSeGuardan() {
        ActivityScenario.launch(ArDepthFragmentActivity::class.java).scan {
            val room = scanRoom()
            place("Sofá Lino 3 plazas", 0f, -2f)
            until { saved(room.id).size == 1 }
            val id = saved(room.id).single().id

            click(R.id.btnListaObjetos)
            var dialog = ShadowDialog.getLatestDialog()
            // A lambda that reads the var, so it follows the dialog reassigned below.
            val list = { dialog.requireViewById<RecyclerView>(R.id.rvPlacedObjects) }
            // The label reads "1 objetos": the count is not turned into a singular.
            assertEquals("1 objetos", dialog.findViewById<TextView>(R.id.tvObjectCount).text.toString())
            assertEquals("Pos: (0.00, -1.40, -2.00)", row(list(), 0).findViewById<TextView>(R.id.tvObjectPosition).text.toString())

            // Mover: el joystick a fondo a la derecha
            row(list(), 0).findViewById<View>(R.id.btnMove).performClick()
            // Move closes the list and opens the movement panel.
            assertFalse(dialog.isShowing)
            assertEquals(View.VISIBLE, binding.panelDesde.visibility)
            until { binding.joystick.width > 0 }
            // Pressed at the right edge and mid-height and never released: full deflection towards
            // +x.
            touch(binding.joystick, binding.joystick.width.toFloat(), binding.joystick.height / 2f, up = false)
            until { saved(room.id).single().positionX > 0.04f }
            // The first saved move is 0.05 m along x, and the id is kept because it comes from
            // where the object was first placed.
            assertEquals(0.05f, saved(room.id).single().positionX, 1e-3f)
            assertEquals(id, saved(room.id).single().id)

            // Rotar: 45° sobre el eje Y
            click(R.id.btnListaObjetos)
            dialog = ShadowDialog.getLatestDialog()
            row(list(), 0).findViewById<View>(R.id.btnRotate).performClick()
            until { saved(room.id).single().rotationY > 0.1f }
            // The saved rotationY is the quaternion's y component: sin(45° / 2) = sin(π/8) ≈
            // 0.383.
            assertEquals(Math.sin(Math.PI / 8).toFloat(), saved(room.id).single().rotationY, 1e-3f)
            // Rotating leaves the position where the move put it.
            assertEquals(0.05f, saved(room.id).single().positionX, 1e-3f)

            // Eliminar
            row(list(), 0).findViewById<View>(R.id.btnDelete).performClick()
            // Delete updates the open dialog's count at once.
            assertEquals("0 objetos", dialog.findViewById<TextView>(R.id.tvObjectCount).text.toString())
            until { saved(room.id).isEmpty() }
            assertTrue(placedObjects.isEmpty())
        }
    }

    @Test
    fun alVolverSeRestauranLosObjetosGuardadosYSeSaltanLosDesconocidos() {
        val scenario = ActivityScenario.launch(ArDepthFragmentActivity::class.java)
        lateinit var room: Room3DModel
        scenario.scan {
            room = scanRoom()
            place("Mesa de centro Roble", 1f, -2f)
            until { saved(room.id).size == 1 }
        }
        // Un objeto guardado cuyo artículo ya no está en el catálogo
        rooms.addPlacedObject(room.id, PlacedObjectData("999_0.0_0.0", "999", room.id, 0f, FLOOR_Y, -2f, 0f, 0f, 0f, 1f))

        // recreate() builds a new activity and fragment, so the GL callbacks are run again on the
        // new fragment.
        scenario.recreate().scan {
            assertEquals(room.id, currentRoom3D!!.id)
            assertEquals(View.VISIBLE, binding.panelSegundario.visibility)
            // The message counts both saved objects, while only the known one is placed.
            until { text(R.id.tvMeasurements) == "✅ 2 objetos cargados" && placedObjects.size == 1 }
            val restored = placedObjects.single()
            assertEquals("Mesa de centro Roble", restored.catalogoItem.nombre)
            // Restored at its saved x and z.
            assertEquals(1f, restored.anchor.pose.tx(), 1e-3f)
            assertEquals(-2f, restored.anchor.pose.tz(), 1e-3f)
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h1600dp")
    fun conSesionLaHabitacionEscaneadaLlegaAlServidorConSusFotosYSusMueblesYSeVeEnEspacios() {
        val email = "ana@example.com"
        // The session comes first, with one room already on the server; the home screen lists it
        // and "Escanear" opens the scan screen.
        savedSession(email)
        server.state.addRoom(email, "Terraza")
        launch()
        waitForText("Terraza")
        compose.onNodeWithText("Escanear").performClick()
        waitForText("Escaneo AR (ARCore)")

        lateinit var room: Room3DModel
        // The scan activity itself is launched directly and driven as in the other tests.
        ActivityScenario.launch(ArDepthFragmentActivity::class.java).scan {
            room = scanRoom()
            // Una foto JPEG por esquina, en el servidor
            until { server.state.fotosOf(room.id).size == 4 }
            // Indices 0 to 3, one per corner in marking order.
            assertEquals(listOf(0, 1, 2, 3), server.state.fotosOf(room.id).map { it["corner_index"]!!.jsonPrimitive.int })
            place("Sofá Lino 3 plazas", 0f, -2f)
            place("Mesa de centro Roble", 1f, -2f)
            until { saved(room.id).size == 2 }
            click(R.id.btnPaso5)
            // Paso5 ends the flow, and the activity finishes.
            until { requireActivity().isFinishing }
        }
        // Lo que el servidor guarda, leído como lo lee la app
        val stored = server.state.roomsOf(email).single { it["id"]!!.jsonPrimitive.content == room.id }
            .let { Json { ignoreUnknownKeys = true }.decodeFromJsonElement(Room3DModel.serializer(), it) }
        assertEquals(4, stored.cornerPoints.size)
        assertEquals(6f, stored.area, 1e-3f)
        // 2 × (3 + 2) = 10 m.
        assertEquals(10f, stored.perimeter, 1e-3f)
        // 2.5 m, because the slider is never moved in this test.
        assertEquals(2.5f, stored.wallHeight, 1e-3f)
        // Catalogue ids 5 and 6, sorted so the order in which they were placed does not matter.
        assertEquals(listOf(5, 6), stored.placedObjects.map { it.catalogoItemId }.sorted())

        // De vuelta en Espacios, las dos; tras sincronizar, siguen las dos
        compose.onNodeWithText("Espacios").performClick()
        waitForText(room.name)
        compose.onNodeWithText("Terraza").assertExists()
        compose.onNodeWithContentDescription("Sincronizar").performClick()
        compose.waitForIdle()                 // el icono vuelve cuando acaba la sincronización
        compose.waitUntil(30_000) { compose.onAllNodes(hasContentDescription("Sincronizar")).fetchSemanticsNodes().isNotEmpty() }
        waitForText(room.name)
        compose.onNodeWithText("Terraza").assertExists()

        // En el visor 3D, sus muebles; en su presupuesto, las fotos de las esquinas bastan para reservar
        compose.onNodeWithText(room.name).performClick()
        // Clicking the room starts Ver3dActivity; its recorded intent is launched here by hand.
        val viewer = ActivityScenario.launch<Ver3dActivity>(shadowOf(app).nextStartedActivity)
        viewer.onActivity { a ->
            val w = a.supportFragmentManager.findFragmentById(R.id.ver3dContainer) as Ver3dFragmentWrapper
            // Surface callbacks with null GL, then frames until the renderer holds both saved
            // objects.
            w.renderer.onSurfaceCreated(null, null)
            w.renderer.onSurfaceChanged(null, w.glSurface.width, w.glSurface.height)
            val end = System.currentTimeMillis() + 30_000
            while (w.renderer.getAllPlacedObjectsData().size < 2) {
                check(System.currentTimeMillis() < end) { "tiempo agotado" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                w.renderer.onDrawFrame(null)
                Thread.sleep(10)
            }
            // The "€" button is found by its text among the fragment's views and clicked.
            val botones = ArrayList<View>().also { w.requireView().findViewsWithText(it, "€", View.FIND_VIEWS_WITH_TEXT) }
            botones.first { it is Button && it.text == "€" }.performClick()
        }
        waitForText("Reservar ahora (60 %)")
        // The button is enabled although no photo was added in the budget: the four corner photos
        // count.
        compose.onNodeWithText("Reservar ahora (60 %)").assertIsEnabled()
        assertTrue(compose.onAllNodes(hasContentDescription("Foto del baño")).fetchSemanticsNodes().isNotEmpty())
    }

    // ── Reglas ────────────────────────────────────────────────────────────────

    @Test
    fun elIdDelObjetoSaleDeSuSitioAlColocarloYGuardarEsUpsert() {
        // A locally saved room and a catalogue item with id 5, with no screen involved.
        val room = Room3DModel(name = "Salón")
        rooms.saveRoom(room)
        val session = Session(app)
        val item = CatalogoItem(5, "Salón", "Sofás", "Sofá", "", "899.00")
        // Empty model and renderer: only the item, the anchor and the placement triple matter to
        // the saved data.
        fun placed(x: Float, z: Float) = PlacedObject3DWithRenderer(
            item, session.createAnchor(Pose.makeTranslation(x, FLOOR_Y, z)),
            ObjModel(FloatArray(0), FloatArray(0), FloatArray(0), IntArray(0)), Obj3DRenderer(), Triple(x, FLOOR_Y, z)
        )

        val sofa = placed(1f, 2f)
        // The id is item id, x and z from the placement triple: 5, 1.0, 2.0.
        assertEquals("5_1.0_2.0", sofa.toPlacedObjectData(room.id).id)
        assertTrue(rooms.addPlacedObject(room.id, sofa.toPlacedObjectData(room.id)))
        // A second sofa at a different spot gets its own id and is added too.
        assertTrue(rooms.addPlacedObject(room.id, placed(3f, 4f).toPlacedObjectData(room.id)))

        // Movido a otra ancla: el mismo id, así que se actualiza en su sitio
        sofa.anchor = session.createAnchor(Pose.makeTranslation(1.5f, FLOOR_Y, 2f))
        assertTrue(rooms.updatePlacedObject(room.id, sofa.toPlacedObjectData(room.id)))
        // The same id is updated in place, the list order is kept, and x is now 1.5, read from the
        // anchor.
        assertEquals(listOf("5_1.0_2.0" to 1.5f, "5_3.0_4.0" to 3f), saved(room.id).map { it.id to it.positionX })

        assertTrue(rooms.removePlacedObject(room.id, "5_1.0_2.0"))
        // Only the other sofa remains after the removal.
        assertEquals(listOf("5_3.0_4.0"), saved(room.id).map { it.id })
        // Adding to a room id that was never saved returns false.
        assertFalse(rooms.addPlacedObject("otra", sofa.toPlacedObjectData("otra")))
    }
}
