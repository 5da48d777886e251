/*
 * Shows the checkout payment step for whichever gateway the services config resolves to. In STRIPE
 * mode it waits for the view model's payment intent, sets the Stripe SDK up with that intent's
 * publishable key, opens the payment sheet and passes the result back to the view model. In REDSYS
 * mode it waits for the signed gateway data, loads a form that submits itself in a WebView, and
 * watches each finished page load for the success and failure return URLs. A null config, or any
 * other mode, shows a message saying that no gateway is active.
 */
package com.syrotor.app.ui.catalogo

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback
import com.stripe.android.paymentsheet.rememberPaymentSheet
import com.syrotor.shared.data.model.ServicesConfig
import com.syrotor.shared.presentation.viewmodel.CheckoutViewModel

@Composable
fun PaymentStep(
    checkoutVm:     CheckoutViewModel,
    navController:  NavController,
    servicesConfig: ServicesConfig?
) {
    // Both flows are collected as state, so the screen recomposes when the view model publishes an
    // intent or gateway data.
    val stripeIntent by checkoutVm.stripeIntent.collectAsState()
    val redsysData   by checkoutVm.redsysData.collectAsState()
    val context      = LocalContext.current

    // A null config makes this expression null, which falls through to the else branch.
    when (servicesConfig?.resolvedMode()) {

        ServicesConfig.PaymentMode.STRIPE -> {
            // Until an intent arrives, the composable returns here and draws nothing, not even the
            // spinner below.
            val intent = stripeIntent ?: return

            // The callback is keyed on the intent, so it always reads the client secret of the
            // intent that opened the sheet.
            val paymentSheetCallback = remember(intent, checkoutVm) {
                PaymentSheetResultCallback { result ->
                    when (result) {
                        is PaymentSheetResult.Completed -> {
                            // pi_xxx_secret_yyy → pi_xxx
                            val extractedId = intent.client_secret.substringBefore("_secret_")
                            // If the secret has no "_secret_" part, substringBefore returns the
                            // whole secret, and that is what gets passed on.
                            checkoutVm.onStripePaymentConfirmed(extractedId)
                        }
                        is PaymentSheetResult.Canceled -> {
                            // No hacer nada; si el usuario canceló se queda
                            // en el paso de pago.
                        }
                        is PaymentSheetResult.Failed   -> {
                            // A failed payment resets the checkout, while a cancellation leaves
                            // the user on this step.
                            checkoutVm.resetCheckout()
                        }
                    }
                }
            }

            val paymentSheet = rememberPaymentSheet(paymentSheetCallback)

            // Keying on the intent means the sheet opens once for each new intent, not on every
            // recomposition.
            LaunchedEffect(intent) {
                // The SDK is set up before the sheet is presented, so the sheet uses this intent's
                // publishable key.
                PaymentConfiguration.init(
                    context               = context,
                    publishableKey        = intent.publishable_key
                )
                paymentSheet.presentWithPaymentIntent(
                    paymentIntentClientSecret = intent.client_secret,
                    configuration = PaymentSheet.Configuration(
                        merchantDisplayName = "SyroTor"
                    )
                )
            }

            // The spinner stays behind the sheet while it is open, and after it closes until the
            // view model moves on.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        ServicesConfig.PaymentMode.REDSYS -> {
            // As with Stripe, nothing is drawn until the gateway data is present.
            val data = redsysData ?: return

            // Formulario que se envía solo al cargar y redirige a la pasarela del banco
            val html = """
                <html><body onload="document.getElementById('f').submit()">
                <form id="f" method="POST" action="${data.redsys_url}">
                    <input type="hidden" name="Ds_SignatureVersion"   value="${data.signatureVersion}"/>
                    <input type="hidden" name="Ds_MerchantParameters" value="${data.merchantParameters}"/>
                    <input type="hidden" name="Ds_Signature"          value="${data.signature}"/>
                </form>
                <p>Redirigiendo al banco…</p>
                </body></html>
            """.trimIndent()

            // The factory runs only when the view is first created, so later changes to the data
            // do not reload the page.
            AndroidView(
                factory  = { ctx ->
                    WebView(ctx).apply {
                        // JavaScript must be on, because the form is submitted by the body's
                        // onload script.
                        settings.javaScriptEnabled = true
                        webViewClient = object : WebViewClient() {
                            override fun onPageFinished(
                                view: WebView,
                                url:  String
                            ) {
                                // This runs after every page load, including the local form and
                                // the bank's own pages, and only the two return-URL prefixes
                                // trigger a view-model call.
                                when {
                                    url.startsWith("https://pagos.example/pago/ok") ->
                                        checkoutVm.onRedsysPaymentSuccess()
                                    url.startsWith("https://pagos.example/pago/ko") ->
                                        checkoutVm.onRedsysPaymentError()
                                }
                            }
                        }
                        loadDataWithBaseURL(
                            data.redsys_url, html,
                            "text/html", "utf-8", null
                        )
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
        }

        else -> {
            // Reached for a null config or for any mode other than STRIPE or REDSYS.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No hay pasarela de pago activa")
            }
        }
    }
}
