package com.syrotor.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import android.os.Looper
import com.syrotor.shared.data.model.CheckoutItem
import com.syrotor.shared.data.model.CheckoutRequest
import com.syrotor.shared.data.network.SyroTorApiService
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

class CuentaTest : AppTestBase() {

    /**
     * Matches the editable node whose text includes the label, so a field can be found by its
     * visible label.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /**
     * The opposite of waitForText: it waits up to 30 seconds until no node shows the text.
     */
    private fun gone(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /**
     * "Mis espacios" marks the screen reached after a successful sign-in, so returning only after
     * it appears keeps the next step from running on the login screen.
     */
    private fun login(email: String = "ana@example.com", password: String = "secreto123") {
        waitForText("Iniciar sesión")
        field("Email").performTextInput(email)
        field("Contraseña").performTextInput(password)
        compose.onNodeWithText("Iniciar sesión").performClick()
        waitForText("Mis espacios")
    }

    /**
     * Counts the account's notifications on the server whose "leida" flag is false; the !! fails
     * the test if a notification lacks that field.
     */
    private fun unread(email: String = "ana@example.com") = server.state.notificacionesOf(email).count { !it["leida"]!!.jsonPrimitive.boolean }

    /** Un pedido pagado por la API: el servidor lo avisa con una notificación nueva. */
    private fun pedidoPagado(email: String) = runBlocking {
        // The order is created, given a Stripe intent and confirmed entirely through the API, with
        // the intent id taken as the client secret's part before "_secret_".
        val api = GlobalContext.get().get<SyroTorApiService>()
        val token = server.state.issueToken(email)
        val pedido = api.createOrder(token, CheckoutRequest(listOf(CheckoutItem(1, "Grifo monomando Arco", 79.90, 1)), "Irene", "Ruiz", email,
            direccion = "Calle Mayor 1", ciudad = "Madrid", cp = "28001")).getOrThrow()
        val secret = api.createStripeIntent(token, pedido.order_id).getOrThrow().client_secret
        api.confirmStripePayment(token, pedido.order_id, secret.substringBefore("_secret_")).getOrThrow()
    }

    @Test
    fun cuentaMuestraElUsuarioYCerrarSesionVuelveALogin() {
        server.state.addUser("Ana", "ana@example.com", "secreto123")
        launch()
        login()
        compose.onNodeWithText("Cuenta").performClick()
        waitForText("ana@example.com")
        compose.onNodeWithText("Ana").assertExists()
        // Las notificaciones se cargan aunque la sesión empezara después del arranque.
        waitForText("2 sin leer")

        compose.onNodeWithText("Cerrar sesión").performScrollTo().performClick()
        login()
    }

    @Test
    fun otraCuentaVeSusNotificacionesYElSondeoTraeLasNuevas() {
        server.state.addUser("Ana", "ana@example.com", "secreto123")
        server.state.addUser("Irene", "irene@example.com", "secreto456")
        // Paid before launch, so Irene starts with 3 unread (2 initial plus the order's) while Ana
        // stays at 2, showing counts are kept per account.
        pedidoPagado("irene@example.com")
        launch()
        login()
        compose.onNodeWithText("Cuenta").performClick()
        waitForText("2 sin leer")
        compose.onNodeWithText("Cerrar sesión").performScrollTo().performClick()

        login("irene@example.com", "secreto456")
        compose.onNodeWithText("Cuenta").performClick()
        waitForText("3 sin leer")
        compose.onNodeWithText("Notificaciones").performScrollTo().performClick()
        waitForText("Pedido SYR-000001 confirmado")
        // Tapping an unread notification marks it read on the server, so Irene goes from 3 to 2;
        // the wait is needed because the mark happens in the background.
        compose.onNodeWithText("Escanea con buena luz").performClick()
        compose.waitUntil(30_000) { unread("irene@example.com") == 2 }
        // unread() defaults to Ana's email, so this checks that marking Irene's notification left
        // Ana's count untouched.
        assertEquals(2, unread())
        compose.onNodeWithContentDescription("Volver").performClick()
        waitForText("2 sin leer")

        // Un pedido pagado mientras tanto aparece tras la siguiente consulta, un minuto después.
        pedidoPagado("irene@example.com")
        // Advancing the main looper's clock by a minute fires the polling without waiting in real
        // time; the second paid order then shows as 3 unread and SYR-000002.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        waitForText("3 sin leer")
        compose.onNodeWithText("Notificaciones").performScrollTo().performClick()
        waitForText("Pedido SYR-000002 confirmado")
    }

    @Test
    fun perfilGuardaNombreYTelefonoYValidaElNombre() {
        savedSession()
        launch()
        waitForText("Mis espacios")
        compose.onNodeWithText("Cuenta").performClick()
        waitForText("Perfil")
        compose.onNodeWithText("Perfil").performClick()
        waitForText("Guardar cambios")

        field("Nombre").performTextClearance()
        compose.onNodeWithText("Guardar cambios").performClick()
        waitForText("El nombre no puede estar vacío")

        field("Nombre").performTextInput("Ana María")
        field("Teléfono").performTextInput("600111222")
        compose.onNodeWithText("Guardar cambios").performClick()
        waitForText("Perfil actualizado")
        // Signing in again through the API reads the user back from the server, proving the name
        // and phone were stored there and not only on screen.
        val user = runBlocking { GlobalContext.get().get<SyroTorApiService>().login("ana@example.com", "secreto123").getOrThrow().user!! }
        assertEquals("Ana María" to "600111222", user.name to user.phone)

        compose.onNodeWithContentDescription("Volver").performClick()
        waitForText("Ana María")
    }

    @Test
    fun notificacionesMarcarUnaYTodasLeidas() {
        savedSession()
        launch()
        waitForText("Mis espacios")
        compose.onNodeWithText("Cuenta").performClick()
        waitForText("2 sin leer")
        compose.onNodeWithText("Notificaciones").performScrollTo().performClick()
        waitForText("¡Bienvenido a SyroTor!")
        compose.onNodeWithText("Completa tu perfil").assertExists()

        // Una ya leída no cambia nada; una sin leer pasa a leída.
        compose.onNodeWithText("Completa tu perfil").performClick()
        compose.onNodeWithText("Escanea con buena luz").performClick()
        // Waits on the server count: only the unread notification changed, so 2 becomes 1.
        compose.waitUntil(30_000) { unread() == 1 }
        compose.onNodeWithContentDescription("Volver").performClick()
        waitForText("1 sin leer")

        compose.onNodeWithText("Notificaciones").performScrollTo().performClick()
        waitForText("Marcar todo")
        compose.onNodeWithText("Marcar todo").performClick()
        gone("Marcar todo")
        assertEquals(0, unread())
        compose.onNodeWithContentDescription("Volver").performClick()
        waitForText("Sin alertas nuevas")
    }

    @Test
    fun ayudaAbreLaRespuesta() {
        savedSession()
        launch()
        waitForText("Mis espacios")
        compose.onNodeWithText("Cuenta").performClick()
        waitForText("Ayuda y soporte")
        compose.onNodeWithText("Ayuda y soporte").performScrollTo().performClick()
        waitForText("¿Cómo escaneo un espacio?")
        // The answer is hidden until its question is tapped, so it must be absent before the click
        // and present after.
        compose.onNodeWithText("Desde la pestaña Escanear", substring = true).assertDoesNotExist()
        compose.onNodeWithText("¿Cómo escaneo un espacio?").performClick()
        waitForText("Desde la pestaña Escanear", substring = true)
    }
}
