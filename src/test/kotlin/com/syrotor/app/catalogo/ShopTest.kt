/*
 * Drives the shop through MainActivity's Compose UI under Robolectric, against the base class's
 * server. It covers browsing and filtering, editing the cart, ordering and paying through Stripe
 * or Redsys, the error paths, and registration. openShop saves a session for one email and opens
 * the Catálogo tab, and placeOrder builds on it to fill the address form. order and estado then
 * read the single order the server stored for that email. Payment outcomes are produced by
 * finishing the recorded PaymentSheet, or by calling the Redsys WebView's client by hand.
 */
package com.syrotor.app.catalogo

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.syrotor.app.AppTestBase
import com.syrotor.app.MainActivity
import com.syrotor.shared.presentation.viewmodel.CartViewModel
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** La tienda desde la pestaña Catálogo: explorar, carrito, compra y pago (en un móvil de 411 dp). */
@Config(qualifiers = "w411dp-h891dp")
class ShopTest : AppTestBase() {

    /**
     * The saved session, the checkout form and the lookup in order() all use this email, so the
     * order placed is the one found.
     */
    private val email = "ana@example.com"

    private fun openShop(): ActivityScenario<MainActivity> {
        savedSession(email)
        val scenario = launch()
        // Waits for the tab label before clicking it, then for a known product, so callers start
        // on a loaded catalogue.
        waitForText("Catálogo")
        compose.onNodeWithText("Catálogo").performClick()
        waitForText("Grifo monomando Arco")
        return scenario
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Scrolls first because form fields may lie below the 891 dp screen; performTextInput adds to
     * whatever text the field already holds.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)

    /** Un grifo (79.90 €) al carrito, la dirección y "Realizar pedido". */
    private fun placeOrder(apellidos: String = "García"): ActivityScenario<MainActivity> {
        val scenario = openShop()
        // The first card's button adds the faucet at 79.90 €, the price the cart totals below
        // depend on.
        compose.onAllNodesWithContentDescription("Añadir al carrito")[0].performClick()
        compose.onNodeWithContentDescription("Carrito").performClick()
        click("Tramitar pedido")
        click("Continuar")
        type("Nombre", "Ana")
        // An empty surname leaves the field blank, which the server rejects; the Stripe test
        // relies on that rejection.
        if (apellidos.isNotEmpty()) type("Apellidos", apellidos)
        type("Email", email)
        type("Dirección", "Calle Mayor 1")
        type("Ciudad", "Madrid")
        type("Código postal", "28013")
        compose.onNodeWithText("Realizar pedido").performScrollTo().performClick()
        return scenario
    }

    /**
     * single() fails unless exactly one order exists for the email, so a rejected attempt must not
     * leave an order behind.
     */
    private fun order() = server.state.pedidosOf(email).single()

    private fun estado() = order()["estado"]!!.jsonPrimitive.content

    private fun webView(scenario: ActivityScenario<MainActivity>): WebView {
        // Depth-first search of the view tree that returns the first WebView found under the given
        // view.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var found: WebView? = null
        // The WebView appears only once the order reaches payment, so the search is repeated on
        // the activity's thread for up to 30 s.
        compose.waitUntil(30_000) { scenario.onActivity { found = find(it.window.decorView) }; found != null }
        return found!!
    }

    @Test
    fun browseSearchFiltersEmptyAndDetail() {
        val scenario = openShop()
        // "Ver tienda": el catálogo con el nombre de la tienda; al volver, la pestaña es "Tienda" otra vez
        compose.onAllNodesWithContentDescription("Ver tienda")[0].performClick()
        waitForText("Aqua Grifería")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Tienda")
        compose.onNodeWithText("Aqua Grifería").assertDoesNotExist()

        // The search filters by name: "luna" keeps the Luna mirror and hides the faucet.
        type("Buscar en catálogo", "luna")
        waitForText("Espejo redondo Luna 60")
        compose.onNodeWithText("Grifo monomando Arco").assertDoesNotExist()
        // performTextReplacement replaces the text instead of appending, so the query is exactly
        // "zzz"; nothing matches, and the empty message quotes it.
        compose.onNodeWithText("Buscar en catálogo").performTextReplacement("zzz")
        waitForText("No hay productos que coincidan con \"zzz\"")
        compose.onNodeWithContentDescription("Limpiar").performClick()
        // After the search is cleared, the category chip filters the list, "Techo" narrows it
        // further, and opening a product shows its description.
        compose.onNodeWithText("Iluminación").performScrollTo().performClick()
        waitForText("Aplique de espejo Línea")
        compose.onNodeWithText("Grifo monomando Arco").assertDoesNotExist()
        click("Techo")
        compose.onNodeWithText("Aplique de espejo Línea").assertDoesNotExist()
        click("Plafón LED Halo 24 W")
        waitForText("Plafón redondo de luz neutra, apto para baños.")
    }

    @Test
    fun cartLinesQuantitiesTotalAndRemoval() {
        openShop()
        val add = compose.onAllNodesWithContentDescription("Añadir al carrito")
        add[0].performClick()
        add[0].performClick()
        add[1].performClick()
        compose.onNodeWithContentDescription("Carrito").performClick()
        waitForText("Grifo monomando Arco")
        compose.onNodeWithText("Columna de ducha Lluvia").assertExists()
        // Two faucets at 79.90 € make 159.80 €, so the shower column is 249.00 €: 159.80 + 249.00
        // = 408.80.
        compose.onNodeWithText("Total: 408.80 €").assertExists()
        compose.onAllNodesWithContentDescription("Añadir uno")[0].performClick()
        // One more faucet: 408.80 + 79.90 = 488.70.
        compose.onNodeWithText("Total: 488.70 €").assertExists()
        compose.onAllNodesWithContentDescription("Eliminar")[1].performClick()
        // Deleting the second line removes the column whole: 488.70 − 249.00 = 239.70, which is
        // three faucets.
        compose.onNodeWithText("Total: 239.70 €").assertExists()
        // Three decrements take the remaining line from 3 to 0, which removes it and empties the
        // cart.
        repeat(3) { compose.onNodeWithContentDescription("Quitar uno").performClick() }
        compose.onNodeWithText("Tu carrito está vacío").assertExists()
    }

    @Test
    fun stripeOrderStaysUnpaidUntilTheTestCompletesThePayment() {
        // presented is a list kept on the PaymentSheet class; clearing it keeps sheets from
        // earlier tests out of the checks below.
        PaymentSheet.presented.clear()
        // Sin apellidos el servidor lo rechaza; "Reintentar" vuelve a la dirección tal como estaba
        placeOrder(apellidos = "")
        waitForText("Reintentar")
        click("Reintentar")
        // "Reintentar" returns to the address form with its values kept, so only the missing
        // surname needs typing.
        waitForText("Calle Mayor 1")
        type("Apellidos", "García")
        compose.onNodeWithText("Realizar pedido").performScrollTo().performClick()
        // The sheet is shown only after the server answers, so each poll idles the main looper
        // until a sheet has been recorded.
        compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); PaymentSheet.presented.isNotEmpty() }
        val line = order()["items"]!!.jsonArray.single().jsonObject
        assertEquals("Grifo monomando Arco", line["nombre"]!!.jsonPrimitive.content)
        assertEquals("pendiente", estado())
        // While the sheet is open, the order exists but is still "pendiente", and no confirmation
        // text is on screen.
        compose.onNodeWithText("confirmado", substring = true).assertDoesNotExist()

        // Finishing the sheet as Completed on the UI thread takes the success path; the order
        // becomes "confirmado" and the cart view model from Koin ends up empty.
        compose.runOnIdle { PaymentSheet.presented.single().finish(PaymentSheetResult.Completed) }
        waitForText("confirmado ✓", substring = true)
        assertEquals("confirmado", estado())
        assertTrue(GlobalContext.get().get<CartViewModel>().items.value.isEmpty())
    }

    @Test
    fun redsysGetsTheSignedFormAndTheOkPageConfirms() {
        // Set before the order is placed, so checkout takes the Redsys path.
        server.state.paymentMode = "redsys"
        val web = webView(placeOrder())
        // Redsys is reached by loading an HTML form into the WebView, with the gateway's
        // /sis/realizarPago as base URL; the form must carry a non-empty Ds_Signature value.
        val form = shadowOf(web).lastLoadDataWithBaseURL
        assertEquals(server.origin + "/sis/realizarPago", form.baseUrl)
        assertTrue(Regex("name=\"Ds_Signature\"\\s+value=\"[^\"]+\"").containsMatchIn(form.data))
        assertEquals("pendiente", estado())

        // Reporting a finished load of the ok URL makes the app confirm the order with the server.
        compose.runOnIdle { web.webViewClient.onPageFinished(web, "https://pagos.example/pago/ok?Ds_Order=1") }
        waitForText("confirmado ✓", substring = true)
        assertEquals("confirmado", estado())
    }

    @Test
    fun redsysKoPageShowsTheError() {
        server.state.paymentMode = "redsys"
        val web = webView(placeOrder())
        // The ko URL shows the failure message and leaves the order "pendiente".
        compose.runOnIdle { web.webViewClient.onPageFinished(web, "https://pagos.example/pago/ko") }
        waitForText("Pago cancelado o fallido. Puedes intentarlo de nuevo.")
        assertEquals("pendiente", estado())
    }

    @Test
    fun noGatewayShowsTheError() {
        // "none" gives no gateway, so placing the order ends at the error message.
        server.state.paymentMode = "none"
        placeOrder()
        waitForText("No hay pasarela de pago activa en la configuración del servidor.")
    }

    @Test
    fun registerOpensTheCatalogue() {
        // No session is saved here, so the app starts signed out; a successful registration leads
        // straight to the catalogue.
        launch()
        waitForText("Crear cuenta")
        compose.onNodeWithText("Crear cuenta").performClick()
        waitForText("Registrarse")
        type("Nombre", "Luis")
        type("Email", "luis@example.com")
        type("Contraseña", "secreto123")
        type("Repite la contraseña", "secreto123")
        click("Registrarse")
        waitForText("Grifo monomando Arco")
    }
}
