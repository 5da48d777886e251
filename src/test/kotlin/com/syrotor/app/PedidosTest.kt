/*
 * UI tests of the orders tab, with data seeded through the real API client before launch: a shop
 * order left unpaid and a reservation whose payment the test confirms itself, followed by a first
 * visit. They check list states and refresh, details loaded from each item's own endpoint, the
 * empty and error cases, and how server status strings map to EstadoPedido.
 */
package com.syrotor.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.syrotor.shared.data.model.CheckoutItem
import com.syrotor.shared.data.model.CheckoutRequest
import com.syrotor.shared.data.model.ConfirmarReservaRequest
import com.syrotor.shared.data.model.CrearCitaRequest
import com.syrotor.shared.data.model.CrearReservaRequest
import com.syrotor.shared.data.model.EstadoPedido
import com.syrotor.shared.data.model.ReservaItemRequest
import com.syrotor.shared.data.model.User
import com.syrotor.shared.data.model.estadoPedidoFromString
import com.syrotor.shared.data.network.SessionStorage
import com.syrotor.shared.data.network.SyroTorApiService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext

class PedidosTest : AppTestBase() {

    /**
     * Resolved from Koin on each access, because every test runs with a newly started context.
     */
    private val api get() = GlobalContext.get().get<SyroTorApiService>()
    private val session get() = GlobalContext.get().get<SessionStorage>()

    /** Un pedido de tienda pendiente de pago, por la API del servidor. */
    private fun pedidoDeTienda(cantidad: Int = 2) = runBlocking {
        api.createOrder(
            session.getToken()!!,
            CheckoutRequest(
                listOf(CheckoutItem(1, "Grifo monomando Arco", 79.90, cantidad)), "Ana", "López", "ana@example.com",
                direccion = "Calle Mayor 1", ciudad = "Madrid", cp = "28001", notas = "Llamar antes"
            )
        ).getOrThrow()
    }

    /** Una reserva con la señal pagada (la prueba confirma su propio pago) y la primera visita. */
    private fun reservaConVisita(): Pair<String, String> = runBlocking {
        val token = session.getToken()!!
        val reserva = api.crearReserva(token, CrearReservaRequest("room-1", 1000.0, listOf(ReservaItemRequest(1, "Reforma de baño", 1000.0, 1)))).getOrThrow()
        // The payment intent id is the client secret's part before "_secret_", so the test can
        // confirm the Stripe payment without a card.
        api.confirmarReserva(token, reserva.reservaId, ConfirmarReservaRequest(reserva.clientSecret.substringBefore("_secret_"))).getOrThrow()
        // Takes the first date offered and its first hour, and returns both so the detail screen
        // can be checked against them.
        val (fecha, horas) = api.getDisponibilidad(token).getOrThrow().disponibilidad.entries.first()
        api.crearCita(token, CrearCitaRequest(reserva.reservaId, "room-1", fecha, horas.first())).getOrThrow()
        fecha to horas.first()
    }

    @Test
    fun pedidosYReservasConSuEstadoYRefrescar() {
        savedSession()
        pedidoDeTienda()
        reservaConVisita()
        launch()
        waitForText("Mis espacios")
        compose.onNodeWithText("Pedidos").performClick()
        // Both numbering sequences start at 1; the unpaid order shows "Pendiente" and the
        // reservation with its deposit paid shows "Pagada".
        waitForText("SYR-000001")
        compose.onNodeWithText("RES-000001").assertExists()
        compose.onNodeWithText("Pendiente").assertExists()
        compose.onNodeWithText("Pagada").assertExists()

        // The new order exists only on the server until the refresh button reloads the list.
        pedidoDeTienda(cantidad = 1)
        compose.onNodeWithContentDescription("Actualizar pedidos").performClick()
        waitForText("SYR-000002")

        compose.onNodeWithText("Cuenta").performClick()
        waitForText("Mis Pedidos")
        compose.onNodeWithText("Mis Pedidos").performClick()
        waitForText("SYR-000002")
    }

    @Test
    fun detalleDelPedidoYDeLaReservaDeSuPropiaFuente() {
        savedSession()
        pedidoDeTienda()
        val (fecha, hora) = reservaConVisita()
        launch()
        waitForText("Mis espacios")
        compose.onNodeWithText("Pedidos").performClick()
        // Pedido 1 y reserva 1 comparten id: cada uno se carga de su endpoint.
        waitForText("SYR-000001")
        compose.onNodeWithText("SYR-000001").performClick()
        waitForText("Grifo monomando Arco × 2")
        compose.onNodeWithText("159.80 €").assertExists()
        // The address line combines street, postcode, city and country in that order.
        compose.onNodeWithText("Calle Mayor 1, 28001 Madrid, ESP").assertExists()
        compose.onNodeWithText("Llamar antes").assertExists()

        compose.onNodeWithContentDescription("Volver").performClick()
        waitForText("RES-000001")
        compose.onNodeWithText("RES-000001").performClick()
        waitForText("Reforma de baño × 1")
        compose.onNodeWithText("Reserva (pagada)").assertExists()
        // The reservation's 1000.0 total appears split into the amounts 600.00 and 400.00.
        compose.onNodeWithText("600.00 €").assertExists()
        compose.onNodeWithText("400.00 €").assertExists()
        compose.onNodeWithText("$fecha a las $hora").assertExists()
        compose.onNodeWithText("stripe").assertExists()
    }

    @Test
    fun sinPedidosVacioYErrorDelServidor() {
        val user = savedSession()
        launch()
        waitForText("Mis espacios")
        compose.onNodeWithText("Pedidos").performClick()
        waitForText("Aún no tienes pedidos")

        // "caducado" is not a token the server issued, so the refresh fails and the server's
        // "Unauthenticated." message is shown as the error text.
        session.saveSession("caducado", User(user.id, user.name, user.email))
        compose.onNodeWithContentDescription("Actualizar pedidos").performClick()
        waitForText("Unauthenticated.")
    }

    @Test
    fun estadosDelServidorAChips() {
        // Parsing ignores case ("en_proceso" gives EN_PROCESO), and any unknown string falls back
        // to PENDIENTE.
        assertEquals(EstadoPedido.ENVIADO, estadoPedidoFromString("ENVIADO"))
        assertEquals(EstadoPedido.EN_PROCESO, estadoPedidoFromString("en_proceso"))
        assertEquals(EstadoPedido.PENDIENTE, estadoPedidoFromString("otro"))
    }
}
