/*
 * Tests the checkout view model taken from the Koin container against the base class's server. It
 * checks how payment mode strings resolve, and that a Redsys confirmation for an order set up for
 * Stripe fails without changing that order's state. Answers arrive asynchronously, so each test
 * polls the main looper through waitUntil until the view model's state moves.
 */
package com.syrotor.app.catalogo

import android.os.Looper
import com.syrotor.app.AppTestBase
import com.syrotor.shared.data.model.CartItem
import com.syrotor.shared.data.model.CatalogoTiendaItem
import com.syrotor.shared.data.model.ServicesConfig
import com.syrotor.shared.data.model.ServicesConfig.PaymentMode
import com.syrotor.shared.presentation.viewmodel.CheckoutStep
import com.syrotor.shared.presentation.viewmodel.CheckoutViewModel
import com.syrotor.shared.presentation.viewmodel.CheckoutForm
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

/** Reglas de la compra: pasarela por defecto y comprobación del estado del pedido. */
class CheckoutRulesTest : AppTestBase() {

    private fun checkoutVm() = GlobalContext.get().get<CheckoutViewModel>()

    /** Sin pantalla: la cola principal avanza a mano mientras llegan las respuestas. */
    private fun waitUntil(done: () -> Boolean) {
        // The 30 s deadline makes check throw once it passes, so an answer that never comes fails
        // the test instead of hanging it.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Tiempo agotado" }
            // Idling runs the work queued on the main looper, such as state updates; the short
            // sleep leaves time for background work between polls.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun paymentModeFallsBackToStripeAndUnknownModesToNone() {
        // The server property points at port 1 on localhost; the test still expects a config to
        // appear and to resolve to STRIPE.
        System.setProperty("syrotor.server", "http://127.0.0.1:1")
        val vm = checkoutVm()
        waitUntil { vm.config.value != null }
        assertEquals(PaymentMode.STRIPE, vm.config.value!!.resolvedMode())
        // Surrounding spaces and capitals do not stop a match, but an unknown name such as
        // "paypal" gives NONE, not the STRIPE default.
        assertEquals(PaymentMode.REDSYS, ServicesConfig(paymentMode = " Redsys ").resolvedMode())
        assertEquals(PaymentMode.NONE, ServicesConfig(paymentMode = "paypal").resolvedMode())
    }

    @Test
    fun refusedRedsysConfirmationOfAnUnconfirmedOrderIsAnError() {
        val email = savedSession().email
        val vm = checkoutVm()
        vm.updateForm(CheckoutForm("Ana", "García", email, "", "Calle Mayor 1", "Madrid", "28013"))
        vm.proceedToPayment(listOf(CartItem(CatalogoTiendaItem(1, "Grifería", "Lavabo", "Grifo", "", "79.90"), 1)))
        waitUntil { vm.step.value == CheckoutStep.Payment }
        // El pedido va por Stripe: Redsys nunca se inició y el servidor rechaza la confirmación.
        vm.onRedsysPaymentSuccess()
        waitUntil { vm.step.value is CheckoutStep.Error }
        assertTrue((vm.step.value as CheckoutStep.Error).message.startsWith("Error al confirmar el pedido"))
        // The refused confirmation leaves the server's single order for this email still
        // "pendiente".
        assertEquals("pendiente", server.state.pedidosOf(email).single()["estado"]!!.jsonPrimitive.content)
    }
}
