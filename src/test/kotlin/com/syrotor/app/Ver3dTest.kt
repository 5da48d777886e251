package com.syrotor.app

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavigatorProvider
import androidx.test.core.app.ApplicationProvider
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.syrotor.app.ar.Ver3dActivity
import com.syrotor.app.navigation.Screen
import com.syrotor.app.ui.ver3d.formatEuros
import com.syrotor.app.ui.ver3d.formatFechaLegible
import com.syrotor.shared.data.network.SessionStorage
import com.syrotor.shared.data.network.SyroTorApiService
import com.syrotor.shared.data.repository.RoomRepository
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Ruta ver3d/{roomId}: plano, catálogo, deshacer/rehacer, visor 3D y el presupuesto con reserva y cita. */
@Config(qualifiers = "w411dp-h1600dp")
class Ver3dTest : AppTestBase() {

    /**
     * The account all tests act as; reserva() and the server photo and booking lookups key on it.
     */
    private val email = "ana@example.com"
    /**
     * Set by abrirVer3d; elegirFotos reads the picker request from its shadow and registers the
     * fake images with its content resolver.
     */
    private lateinit var activity: Activity
    private lateinit var roomId: String

    /** Un espacio de 2 x 2,5 m del usuario, ya sincronizado, abierto en ver3d/{roomId} (nada en la app navega allí). */
    private fun abrirVer3d() {
        savedSession()
        // 2 x 2.5 m gives the 5.0 m² the plan test expects and the up-to-5 m² installation tier
        // the budget tests price.
        roomId = server.state.addRoom(email, "Baño principal", width = 2f, depth = 2.5f)
        // Runs after savedSession(); getOrThrow makes a failed sync fail the test here, instead of
        // opening a screen whose room is not in the local repository.
        runBlocking { GlobalContext.get().get<RoomRepository>().syncWithServer().getOrThrow() }
        // El enlace explícito que arma NavDeepLinkBuilder (destinos raíz y ver3d, argumentos), lanzado
        // desde la propia app, que es de quien NavController acepta estos enlaces.
        val destinos = intArrayOf(
            NavGraph(NavGraphNavigator(NavigatorProvider())).id,
            NavDestination("composable").apply { route = Screen.Ver3D.route }.id
        )
        // With NEW_TASK and CLEAR_TASK together, NavController rebuilds the back stack inside this
        // activity instead of restarting the task.
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra(NavController.KEY_DEEP_LINK_IDS, destinos)
            .putExtra(NavController.KEY_DEEP_LINK_EXTRAS, bundleOf("roomId" to roomId))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        // Set before setup() starts the activity, so the deep-link check already sees the app's
        // own package as the caller.
        shadowOf(controller.get()).setCallingPackage(controller.get().packageName)
        activity = controller.setup().get()
        // "Área" appears once the plan has rendered, which is where every test starts.
        waitForText("Área")
    }

    /** Espera [condicion] dejando correr el hilo principal, que las esperas de Compose solo mueven al leer la UI. */
    private fun esperar(condicion: () -> Boolean) = compose.waitUntil(30_000) { compose.waitForIdle(); condicion() }

    /**
     * Opens the catalogue, clicks the "Añadir" buttons at the given list positions in order, then
     * closes the catalogue with the same toggle.
     */
    private fun anadirDelCatalogo(vararg posiciones: Int) {
        compose.onNodeWithContentDescription("Catálogo").performClick()
        waitForText("Añadir")
        posiciones.forEach { compose.onAllNodesWithText("Añadir")[it].performClick() }
        compose.onNodeWithContentDescription("Catálogo").performClick()
    }

    /** El selector de fotos del sistema devuelve [n] imágenes, como lo hace el selector real. */
    private fun elegirFotos(n: Int) {
        compose.onNodeWithText("Añadir foto").performClick()
        compose.waitForIdle()
        // The picker was started for a result; the captured request is what the result is
        // delivered to.
        val pedido = shadowOf(activity).nextStartedActivityForResult
        // A real 8 x 8 JPEG, so code that decodes the image gets valid data; every URI serves
        // these same bytes.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // The nanoTime suffix keeps URIs distinct within a call and across calls.
        val uris = (1..n).map { Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/${System.nanoTime()}") }
        // Each URI gets its own stream, because a shared ByteArrayInputStream would be empty after
        // the first read.
        uris.forEach { shadowOf(activity.contentResolver).registerInputStream(it, ByteArrayInputStream(jpeg)) }
        // The first URI seeds the ClipData and the rest are added as items, the multi-select
        // shape; n must be at least 1, or uris[0] throws.
        val clip = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        // Answers the captured request with RESULT_OK, so the screen's result callback receives
        // the clip.
        shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
    }

    private fun abrirPresupuestoConFoto() {
        compose.onNodeWithContentDescription("Presupuesto").performClick()
        waitForText("Añadir foto")
        elegirFotos(1)
        // Waits for the upload to reach the server before the UI check; with no photos the reserve
        // button carries a different label, so this label shows the photo was accepted.
        esperar { server.state.fotosOf(roomId).size == 1 }
        waitForText("Reservar ahora (60 %)")
    }

    /** La reserva más reciente del usuario en el servidor. */
    private fun reserva(): JsonObject = server.state.pedidosOf(email).first()

    private fun webViewDelPago(anterior: Dialog?): WebView {
        // The dialog must be a different one from anterior and be showing, so a second payment
        // does not pick up the first payment's dialog.
        esperar { ShadowDialog.getLatestDialog()?.let { it !== anterior && it.isShowing } == true }
        // Depth-first search of the view tree that returns the first WebView found.
        fun buscar(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { buscar(g.getChildAt(it)) } }
        // The !! fails the test if the newest dialog holds no WebView.
        return buscar(ShadowDialog.getLatestDialog().window!!.decorView)!!
    }

    @Test
    fun planoConObjetosDelCatalogoDeshacerYRehacer() {
        abrirVer3d()
        // 2 × 2.5 m = 5.0 m².
        compose.onNodeWithText("5.0 m²").assertExists()
        anadirDelCatalogo(0, 1)
        waitForText("2 objetos")
        compose.onNodeWithText("Objetos").assertExists()
        // Undo removes the second added item: 2 objects become 1.
        compose.onNodeWithContentDescription("Deshacer").performClick()
        waitForText("1 objeto")
        compose.onNodeWithContentDescription("Rehacer").performClick()
        waitForText("2 objetos")
    }

    @Test
    fun deshacerYRehacerSeParanEnLosExtremosYNombranElPaso() {
        abrirVer3d()
        // A fresh plan has no history, so undo starts disabled.
        compose.onNodeWithContentDescription("Deshacer").assertIsNotEnabled()
        anadirDelCatalogo(0)
        waitForText("1 objeto")
        // After the newest step there is nothing to redo.
        compose.onNodeWithContentDescription("Rehacer").assertIsNotEnabled()
        compose.onNodeWithContentDescription("Deshacer").performClick()
        // Undoing reports the step it reverted, named after catalogue item 0.
        waitForText("Deshecho: Añadir Inodoro suspendido Nara")
        compose.onNodeWithContentDescription("Deshacer").assertIsNotEnabled()
        // The object count disappears with the only object undone.
        compose.onNodeWithText("1 objeto").assertDoesNotExist()
        compose.onNodeWithContentDescription("Rehacer").performClick()
        waitForText("1 objeto")
        // Redoing the only step reaches the top of the history again.
        compose.onNodeWithContentDescription("Rehacer").assertIsNotEnabled()
    }

    @Test
    fun elFabAbreElEspacioEnElVisor3d() {
        abrirVer3d()
        compose.onNodeWithContentDescription("Ver en 3D").performClick()
        val abierta = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Checks only the target class and the room id extra; the viewer itself is not launched.
        assertEquals(Ver3dActivity::class.java.name, abierta.component?.className)
        assertEquals(roomId, abierta.getStringExtra(Ver3dActivity.EXTRA_ROOM_ID))
    }

    @Test
    fun presupuestoConInstalacionYFotosDelBano() {
        abrirVer3d()
        anadirDelCatalogo(0)
        compose.onNodeWithContentDescription("Presupuesto").performClick()
        // Inodoro 289 € + instalación para 5 m² (tramo hasta 5 m²: 1500 €) + 21 % de IVA.
        waitForText("Instalación completa de baño")
        compose.onNodeWithText("Inodoro suspendido Nara").assertExists()
        // 289 + 1500 = 1789 € before tax.
        compose.onNodeWithText(formatEuros(1789.0)).assertExists()
        // 21 % of 1789 = 375.69 €.
        compose.onNodeWithText(formatEuros(375.69)).assertExists()
        // 1789 + 375.69 = 2164.69 €.
        compose.onNodeWithText(formatEuros(2164.69)).assertExists()
        // With no photos the reserve button shows this label and stays disabled.
        compose.onNodeWithText("Adjunta fotos del baño para reservar").assertIsNotEnabled()

        elegirFotos(2)
        esperar { server.state.fotosOf(roomId).size == 2 }
        // Both uploads must reach the server and both thumbnails render before the button is
        // checked.
        compose.waitUntil { compose.onAllNodes(hasContentDescription("Foto del baño")).fetchSemanticsNodes().size == 2 }
        compose.onNodeWithText("Reservar ahora (60 %)").assertIsEnabled()

        // Deletes the first thumbnail; the final assertion shows it was corner_index 0, which
        // leaves index 1.
        compose.onAllNodesWithContentDescription("Eliminar foto")[0].performClick()
        esperar { server.state.fotosOf(roomId).size == 1 }
        compose.waitUntil { compose.onAllNodes(hasContentDescription("Foto del baño")).fetchSemanticsNodes().size == 1 }
        // La siguiente foto toma el índice mayor + 1: el hueco del borrado no se reutiliza.
        elegirFotos(1)
        esperar { server.state.fotosOf(roomId).size == 2 }
        // Indices 0 and 1, delete 0, leaving 1; the next photo takes 1 + 1 = 2, giving [1, 2].
        assertEquals(listOf(1, 2), server.state.fotosOf(roomId).map { it["corner_index"]!!.jsonPrimitive.content.toInt() })
    }

    @Test
    fun reservaPagadaConStripeYCitaConfirmada() {
        abrirVer3d()
        abrirPresupuestoConFoto()
        // Instalación para 5 m² con IVA: 1815 €; la reserva, el 60 %, y el resto, el 40 %.
        compose.onNodeWithText(formatEuros(1089.0)).assertExists()
        // The count is taken before clicking, so the wait below matches only a sheet this click
        // presents.
        val presentadas = PaymentSheet.presented.size
        compose.onNodeWithText("Reservar ahora (60 %)").performClick()
        compose.onNodeWithText("Pagar reserva").performClick()
        esperar { PaymentSheet.presented.size > presentadas }
        // Sin pago: se queda esperando y el servidor no da la reserva por pagada.
        PaymentSheet.presented.last().finish(PaymentSheetResult.Canceled)
        waitForText("Esperando la confirmación del pago…")
        // A cancelled sheet leaves the server booking "pendiente".
        assertEquals("pendiente", reserva()["estado"]!!.jsonPrimitive.content)

        // Completes the same sheet, which moves the flow on to choosing the first visit.
        compose.runOnUiThread { PaymentSheet.presented.last().finish(PaymentSheetResult.Completed) }
        waitForText("Elige el día y la hora de la primera visita")
        assertEquals("pagada", reserva()["estado"]!!.jsonPrimitive.content)
        // Both amounts are two-decimal strings: 1815 × 0.6 = 1089.00 and 1815 × 0.4 = 726.00.
        assertEquals("1089.00" to "726.00", reserva()["importe_reserva"]!!.jsonPrimitive.content to reserva()["importe_restante"]!!.jsonPrimitive.content)
        val token = GlobalContext.get().get<SessionStorage>().getToken()!!
        // Availability is read through the API with the stored token; its earliest date, after
        // sorting the keys, is clicked in the picker.
        val fecha = runBlocking { GlobalContext.get().get<SyroTorApiService>().getDisponibilidad(token).getOrThrow() }.disponibilidad.keys.sorted().first()
        compose.onNodeWithText(formatFechaLegible(fecha)).performClick()
        compose.onNodeWithText("10:00").performClick()
        compose.onNodeWithText("Confirmar cita").performClick()
        waitForText("¡Cita confirmada!")
        // The booking now carries the chosen date and time under primera_visita.
        val visita = reserva()["primera_visita"] as JsonObject
        assertEquals(fecha, visita["fecha"]!!.jsonPrimitive.content)
        assertEquals("10:00", visita["hora"]!!.jsonPrimitive.content)

        // Pagada en esta sesión: al volver a abrir el presupuesto ya no se cobra otra vez.
        compose.onNodeWithText("Cerrar").performClick()
        compose.onNodeWithContentDescription("Presupuesto").performClick()
        // Reopening the budget shows the paid notice instead of a new deposit.
        waitForText("La reserva de este espacio ya está pagada.")
    }

    @Test
    fun redsysLaPaginaKoMuestraElErrorYLaOkConfirma() {
        // Set before the screen opens, so the budget offers the card-page payment instead of the
        // payment sheet.
        server.state.paymentMode = "redsys"
        abrirVer3d()
        abrirPresupuestoConFoto()
        compose.onNodeWithText("Pago seguro con tarjeta (Redsys)").assertExists()
        compose.onNodeWithText("Reservar ahora (60 %)").performClick()
        compose.onNodeWithText("Pagar reserva").performClick()
        // No earlier dialog exists to exclude on the first payment.
        val web = webViewDelPago(null)
        // The checkout form is loaded into the WebView as HTML with a base URL, not navigated to.
        val formulario = shadowOf(web).lastLoadDataWithBaseURL
        assertEquals(server.origin + "/sis/realizarPago", formulario.baseUrl)
        // El banco cobra la "Reserva" del presupuesto: 1089,00 €
        val parametros = Regex("name=\"Ds_MerchantParameters\"\\s+value=\"([^\"]+)\"").find(formulario.data)!!.groupValues[1]
        // The merchant parameters are Base64-encoded JSON whose amount is in cents: 1089.00 €
        // becomes 108900.
        assertTrue(String(Base64.getDecoder().decode(parametros)).contains("\"DS_MERCHANT_AMOUNT\":\"108900\""))
        // Calls the WebView client as if the KO return page had finished loading; the app reacts
        // to that URL.
        compose.runOnUiThread { web.webViewClient.onPageFinished(web, "https://pagos.example/pago/ko") }
        waitForText("El pago fue cancelado o rechazado")
        // A rejected card page leaves the booking "pendiente" on the server.
        assertEquals("pendiente", reserva()["estado"]!!.jsonPrimitive.content)

        compose.onNodeWithText("Volver al resumen").performClick()
        waitForText("Reservar ahora (60 %)")
        // Keeps the first payment dialog so webViewDelPago waits for a newer one.
        val primero = ShadowDialog.getLatestDialog()
        compose.onNodeWithText("Reservar ahora (60 %)").performClick()
        compose.onNodeWithText("Pagar reserva").performClick()
        val web2 = webViewDelPago(primero)
        // The OK return page with an order number confirms the payment.
        compose.runOnUiThread { web2.webViewClient.onPageFinished(web2, "https://pagos.example/pago/ok?Ds_Order=1") }
        waitForText("Elige el día y la hora de la primera visita")
        assertEquals("pagada", reserva()["estado"]!!.jsonPrimitive.content)

        // Otro cliente se queda antes con la hora elegida: la cita falla, y de vuelta en el resumen
        // la reserva ya pagada no se cobra otra vez.
        val fecha = server.state.disponibilidad()["disponibilidad"]!!.jsonObject.keys.sorted().first()
        compose.onNodeWithText(formatFechaLegible(fecha)).performClick()
        compose.onNodeWithText("10:00").performClick()
        // Holding the server state's lock makes the rival booking, its payment and the appointment
        // one step, for the same date and 10:00 that the app has selected but not yet confirmed.
        synchronized(server.state) {
            val luis = server.state.addUser("Luis", "luis@example.com", "secreto123")
            val suya = server.state.crearReserva(luis, buildJsonObject {
                put("room_id", "aseo"); put("total_proyecto", 100); put("payment_method", "redsys")
                putJsonArray("items") { addJsonObject { put("nombre_ref", "Aseo") } }
            })["reserva_id"]!!.jsonPrimitive.int
            server.state.confirmarReservaRedsys(luis, suya)
            server.state.crearCita(luis, buildJsonObject { put("reserva_id", suya); put("fecha_cita", fecha); put("hora_cita", "10:00") })
        }
        compose.onNodeWithText("Confirmar cita").performClick()
        // The slot is taken, so confirming fails with this message.
        waitForText("La fecha u hora elegida ya no está disponible.")
        compose.onNodeWithText("Volver al resumen").performClick()
        waitForText("Reservar ahora (60 %)")
        // Bookings are counted before retrying, to prove the retry creates none.
        val reservas = server.state.pedidosOf(email).size
        compose.onNodeWithText("Reservar ahora (60 %)").performClick()
        compose.onNodeWithText("Pagar reserva").performClick()
        waitForText("La reserva de este espacio ya está pagada.")
        // No new booking was created for the already paid space.
        assertEquals(reservas, server.state.pedidosOf(email).size)
    }
}
