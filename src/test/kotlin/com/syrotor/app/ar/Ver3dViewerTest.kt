/*
 * Runs Ver3dActivity's 3D viewer under Robolectric, with the test thread itself acting as the GL
 * thread: it calls the renderer's surface and frame callbacks directly instead of relying on a
 * real GLSurfaceView loop. Rooms either come from the server state and are opened from the
 * Espacios list, or are saved into RoomRepository first and opened with a "room_id" extra. Each
 * helper that waits polls the main looper until a condition or toast appears. Gestures are
 * synthetic MotionEvents sent to glSurface, and their effect is read back through
 * renderer.screenToWorld, the renderer's object data and the repository.
 */
package com.syrotor.app.ar

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import com.syrotor.app.AppTestBase
import com.syrotor.app.R
import com.syrotor.app.ar.rendering.RoomViewerRenderer.ViewMode
import com.syrotor.shared.data.model.PlacedObject3D
import com.syrotor.shared.data.model.Point3D
import com.syrotor.shared.data.model.Room3DModel
import com.syrotor.shared.data.model.User
import com.syrotor.shared.data.network.SessionStorage
import com.syrotor.shared.data.repository.RoomRepository
import java.time.Duration
import kotlinx.serialization.json.jsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * El visor 3D (Ver3dActivity + Ver3dFragmentWrapper) contra el servidor sustituto. La prueba hace
 * de hilo GL: superficie creada, tamaño y un frame cuando hace falta.
 */
class Ver3dViewerTest : AppTestBase() {

    /**
     * Account key for both sides: rooms are added to and read from the server state under this
     * address, and the expired session at 482 uses it too.
     */
    private val email = "ana@example.com"
    /**
     * Resolved from the global Koin context on every access rather than captured once, so it is
     * looked up only after the app has started Koin.
     */
    private val rooms get() = GlobalContext.get().get<RoomRepository>()

    // ── Abrir el visor ────────────────────────────────────────────────────────

    private fun openFromEspacios(name: String): ActivityScenario<Ver3dActivity> {
        launch()
        // The room list loads asynchronously, so the name must be on screen before it can be
        // clicked.
        waitForText(name)
        compose.onNodeWithText(name).performClick()
        // Robolectric records started activities instead of launching them, so the Intent produced
        // by the click is taken from the shadow application and launched explicitly below.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        return ActivityScenario.launch(intent)
    }

    private fun openLocal(room: Room3DModel): ActivityScenario<Ver3dActivity> {
        // Saved before launch so the viewer can load the room by id from local storage without
        // going through the server.
        rooms.saveRoomLocal(room)
        return ActivityScenario.launch(
            Intent(ApplicationProvider.getApplicationContext(), Ver3dActivity::class.java).putExtra("room_id", room.id)
        )
    }

    /** El visor listo: GL creado, catálogo cargado y objetos guardados restaurados. */
    private fun ActivityScenario<Ver3dActivity>.viewer(block: Ver3dFragmentWrapper.() -> Unit) = onActivity { a ->
        val w = a.supportFragmentManager.findFragmentById(R.id.ver3dContainer) as Ver3dFragmentWrapper
        // GL and EGLConfig are passed as null because the renderer is driven by hand here; the
        // size comes from glSurface's laid-out width and height.
        w.renderer.onSurfaceCreated(null, null)
        w.renderer.onSurfaceChanged(null, w.glSurface.width, w.glSurface.height)
        // Waits until the catalog is loaded and the loading overlay has gone, which is when saved
        // objects have been restored, so the block never sees a half-loaded viewer.
        until { w.allCatalogoItems.isNotEmpty() && w.loadingContainer.visibility == View.GONE }
        // One frame is drawn before the block so the renderer has a rendered state before any
        // screenToWorld or touch call.
        w.frame()
        w.block()
    }

    private fun Ver3dFragmentWrapper.frame() = renderer.onDrawFrame(null)

    /**
     * Polls cond and fails with "tiempo agotado" once 30 s of wall-clock time pass; a condition
     * that is already true returns without idling the looper.
     */
    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "tiempo agotado" }
            // Each turn advances the main looper by 50 ms of virtual time, so posted and delayed
            // work runs, then sleeps 10 ms of real time so background threads can post their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Compares only the most recent toast, so it returns at once if that text is already the
     * latest from an earlier step.
     */
    private fun untilToast(text: String) = until { ShadowToast.getTextOfLatestToast() == text }

    // ── Vistas ────────────────────────────────────────────────────────────────

    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * Walks the whole view tree depth-first, parents before children, and takes the first TextView
     * whose text equals t exactly; it throws if none matches.
     */
    private fun Ver3dFragmentWrapper.text(t: String): TextView =
        requireView().all().filterIsInstance<TextView>().first { it.text.toString() == t }

    private fun Ver3dFragmentWrapper.click(t: String) = text(t).performClick()

    private fun Ver3dFragmentWrapper.click(id: Int) = requireView().findViewById<View>(id).performClick()

    /**
     * Sends down, move and up with one timestamp: with dx and dy at zero it is a tap at (x, y),
     * otherwise a drag that lifts at (x + dx, y + dy).
     */
    private fun Ver3dFragmentWrapper.touch(x: Float, y: Float, dx: Float = 0f, dy: Float = 0f) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to (x to y), MotionEvent.ACTION_MOVE to (x + dx to y + dy), MotionEvent.ACTION_UP to (x + dx to y + dy))
            .forEach { (action, p) -> glSurface.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.first, p.second, 0)) }
    }

    /**
     * The world point under a screen pixel for the current camera; tests compare it with equals
     * and destructure it into x and z at 362.
     */
    private fun Ver3dFragmentWrapper.sees(x: Float, y: Float) = renderer.screenToWorld(x, y, glSurface.width, glSurface.height)

    /** Pulsa la fila [i] de una lista cuando ya está pintada. */
    private fun Ver3dFragmentWrapper.row(list: Int, i: Int): View {
        val rv = requireView().findViewById<RecyclerView>(list)
        // scrollToPosition is repeated on every poll because the view holder exists only after the
        // RecyclerView has laid out that row, which needs the looper to run.
        until { rv.scrollToPosition(i); rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Counts the adapter's items, not the rows currently on screen.
     */
    private fun Ver3dFragmentWrapper.itemCount(list: Int) = requireView().findViewById<RecyclerView>(list).adapter!!.itemCount

    /** Coloca el objeto [name] del catálogo tocando en (x, y). */
    private fun Ver3dFragmentWrapper.place(name: String, x: Float, y: Float) {
        onCatalogoItemSelected(allCatalogoItems.first { it.nombre == name })
        // Waits for the placement prompt to be visible, which shows that placement mode has been
        // entered for that item.
        until { requireView().all().any { it is TextView && it.isShown && it.text.toString() == "Toca el suelo para colocar: $name" } }
        // A frame before the tap and another after the toast keep the renderer's camera and object
        // list current for the touch and for later reads.
        frame()
        touch(x, y)
        untilToast("$name colocado.")
        frame()
    }

    /**
     * A 4 × 3 rectangle on y = 0, so the area is 12 m² and the perimeter is 2 × (4 + 3) = 14 m;
     * its four walls are indexed 0 to 3.
     */
    private fun room4x3(vararg objects: PlacedObject3D) = Room3DModel(
        name = "Salón",
        cornerPoints = listOf(Point3D(0f, 0f, 0f), Point3D(4f, 0f, 0f), Point3D(4f, 0f, 3f), Point3D(0f, 0f, 3f)),
        placedObjects = objects.toList()
    )

    // ── Trabajos ──────────────────────────────────────────────────────────────

    @Test
    fun abreLaHabitacionYSuFicha() {
        savedSession()
        server.state.addRoom(email, "Baño principal", width = 4f, depth = 3f)
        openFromEspacios("Baño principal").viewer {
            assertEquals("Baño principal", (requireView().findViewById<TextView>(R.id.tvRoomName)).text.toString())
            assertTrue(glSurface.isShown)
            click(R.id.tvRoomName)
            until { requireView().all().any { it is TextView && it.text.startsWith("Nombre: Baño principal") } }
            val info = requireView().all().filterIsInstance<TextView>().first { it.text.startsWith("Nombre:") }.text.toString()
            // Area 12.00 = 4 × 3 and perimeter 14.00 = 2 × (4 + 3); the 2.5 m height is not passed
            // to addRoom, so it comes from the default.
            assertEquals(
                "Nombre: Baño principal\nÁrea: 12.00 m²\nPerímetro: 14.00 m\nAltura: 2.5 m\nEsquinas: 4\nPuertas: 0\nVentanas: 0",
                info
            )
        }
    }

    @Test
    fun modosDeVistaYArrastresMuevenLaCamara() {
        savedSession()
        server.state.addRoom(email, "Salón")
        openFromEspacios("Salón").viewer {
            // Each case gives a chip, the mode it must switch to and the pixel where the drag
            // starts.
            val cases = listOf(
                Triple(R.id.chipTop2D, ViewMode.TOP_2D, 160f to 235f),
                Triple(R.id.chipFirstPerson, ViewMode.FIRST_PERSON, 160f to 400f),
                Triple(R.id.chipOrbit, ViewMode.ORBIT, 80f to 400f)
            )
            for ((chip, mode, p) in cases) {
                click(chip)
                assertEquals(mode, renderer.viewMode)
                frame()
                val before = sees(p.first, p.second)
                touch(p.first, p.second, dx = 100f)
                frame()
                // After a 100 px horizontal drag and a new frame, the same pixel must map to
                // another world point, which shows the camera moved in that mode.
                assertNotEquals(before, sees(p.first, p.second))
            }
        }
    }

    @Test
    fun materialesDeSueloYParedesSeAplicanYSeGuardan() {
        savedSession()
        server.state.addRoom(email, "Dormitorio")
        val scenario = openFromEspacios("Dormitorio")
        var roomId = ""
        scenario.viewer {
            // The id is assigned by the server, so it is taken from the loaded room and used later
            // to read the repository and reopen the room.
            roomId = currentRoom!!.id
            click(R.id.btnMaterialSuelo)
            assertEquals(3, itemCount(R.id.recyclerMaterialSuelo))
            row(R.id.recyclerMaterialSuelo, 0).performClick()
            untilToast("Suelo: Porcelánico Roble Natural 20x120")
            click(R.id.btnMaterialPared)
            row(R.id.recyclerMaterialPared, 1).performClick()
            untilToast("Todas las paredes: Porcelánico Mármol Calacatta 30x60")
            // Saving is asynchronous; waiting for wallTextureGlobal keeps the reads at 320 from
            // racing the save.
            until { rooms.getRoomById(roomId)?.wallTextureGlobal != null }
        }
        val saved = rooms.getRoomById(roomId)!!
        assertEquals("Porcelánico Roble Natural 20x120", saved.floorTexture)
        // The stored model keys walls by the strings "0" to "3", while the renderer at 329 keys
        // them by Int.
        assertEquals((0..3).associate { "$it" to "Porcelánico Mármol Calacatta 30x60" }, saved.wallTextures)
        scenario.close()

        // Al volver a abrir, los materiales guardados se aplican otra vez
        ActivityScenario.launch<Ver3dActivity>(
            Intent(ApplicationProvider.getApplicationContext(), Ver3dActivity::class.java).putExtra("room_id", roomId)
        ).viewer {
            assertEquals((0..3).associateWith { "Porcelánico Mármol Calacatta 30x60" }, renderer.getWallTextureKeys())
            // La textura del suelo se sube en el frame: el renderer guarda su id de textura GL
            val floorTexId = renderer.javaClass.getDeclaredField("floorTexId").apply { isAccessible = true }.getInt(renderer)
            assertNotEquals(0, floorTexId)
        }
    }

    @Test
    fun catalogoFichaYObjetoColocadoMovidoGiradoYBorrado() {
        savedSession()
        server.state.addRoom(email, "Salón")
        openFromEspacios("Salón").viewer {
            click(R.id.btnObjetos3D)
            val tabs = requireView().findViewById<TabLayout>(R.id.tabCategories)
            assertEquals(listOf("Todos", "Baño", "Salón"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
            tabs.getTabAt(2)!!.select()
            // Rows are checked through tagged child views, and the second row must belong to
            // "Salón" before the subcategory list is trusted.
            until { itemCount(R.id.recyclerObjects) == 2 && row(R.id.recyclerObjects, 1).findViewWithTag<TextView>("tvCategoria").text == "Salón" }
            assertEquals(2, itemCount(R.id.rvSubcategories))
            row(R.id.rvSubcategories, 1).performClick()        // "Sofás"
            until { itemCount(R.id.recyclerObjects) == 1 }
            row(R.id.rvSubcategories, 1).performClick()        // quitar la subcategoría
            // The search text alone narrows the list to the single oak table once the subcategory
            // filter is cleared.
            requireView().findViewById<TextView>(R.id.etSearchObjects).text = "roble"
            until { itemCount(R.id.recyclerObjects) == 1 && row(R.id.recyclerObjects, 0).findViewWithTag<TextView>("tvNombre").text == "Mesa de centro Roble" }
            val mesa = row(R.id.recyclerObjects, 0)

            // Ficha del producto y colocar desde ella
            mesa.findViewWithTag<View>("btnVerInfo").performClick()
            // Runs the posted work so the Compose product sheet is composed before its nodes are
            // queried.
            shadowOf(Looper.getMainLooper()).idle()
            compose.onNodeWithText("Medidas: 1.1 × 0.42 × 0.6 m").assertExists()
            compose.onNodeWithText("Colocar en la habitación").performClick()
            until { isPlacementMode && currentLoadedModel != null }
            assertEquals(36, currentLoadedModel!!.vertices.size / 3)     // la caja del servidor, 12 triángulos
            frame()
            // The world point under the tap is read before placing, so the stored position can be
            // compared with it at 368 and 369.
            val (wx, wz) = sees(160f, 300f)
            touch(160f, 300f)
            untilToast("Mesa de centro Roble colocado.")
            frame()
            val obj = renderer.getAllPlacedObjectsData().single()
            assertEquals(6, obj.catalogoItemId)
            assertEquals(wx, obj.posX, 1e-3f)
            assertEquals(wz, obj.posZ, 1e-3f)

            // Seleccionar, girar, mover y borrar
            touch(160f, 300f)
            assertTrue(obj.isSelected)
            assertEquals(View.VISIBLE, requireView().findViewById<View>(R.id.manipulationPanel).visibility)
            click("⟳")
            // One press of the rotate button turns the object by 15 degrees.
            assertEquals(15f, obj.rotationY)
            click("✥ Mover")
            // In move mode a drag moves the selected object, so its x must leave the placed value.
            touch(160f, 300f, dx = 50f, dy = 30f)
            assertNotEquals(wx, obj.posX)
            click("🗑")
            assertTrue(renderer.getAllPlacedObjectsData().isEmpty())
        }
    }

    @Test
    fun guardarTodoEnLocalYServidorYAlReabrirVuelvenLosObjetos() {
        savedSession()
        server.state.addRoom(email, "Salón")
        val scenario = openFromEspacios("Salón")
        var roomId = ""
        var pos = 0f to 0f
        scenario.viewer {
            roomId = currentRoom!!.id
            place("Sofá Lino 3 plazas", 160f, 300f)
            renderer.getAllPlacedObjectsData().single().let { pos = it.posX to it.posZ }
            btnGuardarTodo.performClick()
            untilToast("✅ Guardado: 1 objetos")
            // After the save completes, the button text is "💾" again.
            assertEquals("💾", btnGuardarTodo.text.toString())
        }
        // The local copy holds the sofa as catalog item 5, and the server copy below also holds
        // exactly one object.
        assertEquals(5, rooms.getRoomById(roomId)!!.placedObjects.single().catalogoItemId)
        assertEquals(1, server.state.roomsOf(email).single()["placedObjects"]!!.jsonArray.size)
        scenario.close()

        ActivityScenario.launch<Ver3dActivity>(
            Intent(ApplicationProvider.getApplicationContext(), Ver3dActivity::class.java).putExtra("room_id", roomId)
        ).viewer {
            val obj = renderer.getAllPlacedObjectsData().single()
            assertEquals("Sofá Lino 3 plazas", obj.name)
            // On reopening, the restored object keeps the position saved before, within 1e-4.
            assertEquals(pos.first, obj.posX, 1e-4f)
            assertEquals(pos.second, obj.posZ, 1e-4f)
        }
    }

    @Test
    fun presupuestoDesdeElVisorConObjetosYMateriales() {
        savedSession()
        server.state.addRoom(email, "Salón", width = 4f, depth = 3f)
        openFromEspacios("Salón").viewer {
            click(R.id.btnMaterialSuelo)
            row(R.id.recyclerMaterialSuelo, 2).performClick()
            untilToast("Suelo: Suelo vinílico Arena")
            click(R.id.btnMaterialPared)
            row(R.id.recyclerMaterialPared, 2).performClick()
            untilToast("Todas las paredes: Pintura plástica Blanco Roto")
            place("Sofá Lino 3 plazas", 160f, 300f)
            click("€")
            // Suelo: 12 m² × 24 €; paredes: 14 m × 2,5 m × 6,50 €
            waitForText("Sofá Lino 3 plazas")
            waitForText("Material suelo: Suelo vinílico Arena")
            // 12 m² × 24 € = 288,00 €; the walls are 14 m × 2.5 m = 35 m², and 35 × 6,50 € =
            // 227,50 €.
            waitForText("288,00 €")
            waitForText("Material pared: Pintura plástica Blanco Roto")
            waitForText("227,50 €")
            compose.onNodeWithContentDescription("Cerrar presupuesto").performClick()
            // Closing the budget must hide its ComposeView, not only clear its content.
            until { presupuestoComposeView.visibility == View.GONE }
        }
    }

    // ── Reglas ────────────────────────────────────────────────────────────────

    @Test
    fun materialDeUnaSolaParedConSuperficie() {
        val room = room4x3()
        openLocal(room).viewer {
            click(R.id.btnSuperficie)
            touch(160f, 235f)                 // el centro de la vista: la pared del fondo (z = 3)
            // The index is zero-based, while the toast below names the same wall "Cara 3".
            assertEquals(2, renderer.selectedWallIndex)
            row(R.id.recyclerMaterialPared, 0).performClick()
            untilToast("Cara 3: Azulejo Metro Blanco 10x20")
            until { rooms.getRoomById(room.id)?.wallTextures?.isNotEmpty() == true }
            assertEquals(mapOf(2 to "Azulejo Metro Blanco 10x20"), renderer.getWallTextureKeys())
        }
        val saved = rooms.getRoomById(room.id)!!
        // Only the chosen wall is stored, under the string key "2", and no global wall material is
        // set.
        assertEquals(mapOf("2" to "Azulejo Metro Blanco 10x20"), saved.wallTextures)
        assertEquals(null, saved.wallTextureGlobal)
    }

    @Test
    fun restaurarAvisaDeLosObjetosQueNoEstanEnElCatalogo() {
        // Object "a" has quaternion y = w = 0.7071, which is a 90° turn about Y (2·atan2(0.7071,
        // 0.7071)), checked at 468; object "b" uses catalog id 99, which the catalog does not
        // have.
        val room = room4x3(
            PlacedObject3D("a", catalogoItemId = 6, roomId = "", posX = 1f, posZ = 2f, rotY = 0.7071f, rotW = 0.7071f),
            PlacedObject3D("b", catalogoItemId = 99, roomId = "")
        )
        openLocal(room).viewer {
            // One object restores and one fails, and both counts appear in the same toast.
            untilToast("✅ 1 restaurados · ⚠️ 1 fallaron")
            val obj = renderer.getAllPlacedObjectsData().single()
            assertEquals(6, obj.catalogoItemId)
            assertEquals(1f, obj.posX)
            assertEquals(90f, obj.rotationY, 0.01f)
        }
    }

    @Test
    fun guardarTodoSinSesionYConErrorDelServidor() {
        val room = room4x3()
        openLocal(room).viewer {
            place("Mesa de centro Roble", 160f, 300f)
            btnGuardarTodo.performClick()
            // No session is saved for this room, so saving stops at local storage.
            untilToast("💾 Guardado localmente (sin sesión)")
            assertEquals(1, rooms.getRoomById(room.id)!!.placedObjects.size)

            // Con una sesión que el servidor no reconoce, queda en local y avisa del servidor
            GlobalContext.get().get<SessionStorage>().saveSession("caducado", User(1, "Ana", email))
            btnGuardarTodo.performClick()
            until { ShadowToast.getTextOfLatestToast()?.startsWith("💾 Local OK · ⚠️ Servidor:") == true }
            // The room is still in local storage after the server rejects the save.
            assertNotNull(rooms.getRoomById(room.id))
        }
    }
}
