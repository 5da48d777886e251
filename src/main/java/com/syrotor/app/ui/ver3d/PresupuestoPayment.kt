/*
 * Two composables each return a launcher lambda that puts its arguments into remembered state and
 * then starts a payment. The payment-sheet launcher stores the confirmation callback and an intent
 * id taken from the client secret, then presents the sheet. The sheet's result callback reads that
 * state once payment ends. The Redsys launcher stores the form data and callbacks, then sets a
 * flag. On the next composition the flag shows a dialog whose WebView posts the form, and a
 * RedsysWebViewClient sharing the same state closes the dialog and fires a callback.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import android.webkit.WebView
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback
import com.stripe.android.paymentsheet.rememberPaymentSheet
import com.syrotor.shared.presentation.viewmodel.RedsysPresupuestoData

@Composable
internal fun rememberPresupuestoPagarStripe(): (clientSecret: String, publishableKey: String, onConfirmed: (paymentIntentId: String) -> Unit) -> Unit {
    val context = LocalContext.current
    // These state holders act as mutable references, so the result callback built during
    // composition sees whatever the most recent launcher call stored.
    val onConfirmedRef = remember { mutableStateOf<((String) -> Unit)?>(null) }
    val paymentIntentIdRef = remember { mutableStateOf<String?>(null) }

    val paymentSheetCallback = PaymentSheetResultCallback { result ->
        when (result) {
            is PaymentSheetResult.Completed -> {
                // If no launch has stored an id yet, a completed result invokes nothing.
                val intentId = paymentIntentIdRef.value ?: return@PaymentSheetResultCallback
                onConfirmedRef.value?.invoke(intentId)
            }
            is PaymentSheetResult.Canceled -> { /* usuario canceló */ }
            is PaymentSheetResult.Failed -> { }
        }
    }

    val paymentSheet = rememberPaymentSheet(paymentSheetCallback)

    return { clientSecret, publishableKey, onConfirmed ->
        onConfirmedRef.value = onConfirmed
        // The id is the client secret up to the marker, so "pi_123_secret_abc" gives "pi_123"; a
        // secret without the marker is kept whole by substringBefore.
        paymentIntentIdRef.value = clientSecret.substringBefore("_secret_")
        // Configuration is set on every launch before presenting, so the sheet uses the key passed
        // in that same call.
        PaymentConfiguration.init(context, publishableKey)
        paymentSheet.presentWithPaymentIntent(
            clientSecret,
            PaymentSheet.Configuration("Mi Tienda")
        )
    }
}

@Composable
internal fun rememberPresupuestoPagarRedsys(onDismiss: () -> Unit): (
    data: RedsysPresupuestoData,
    onExito: () -> Unit,
    onError: () -> Unit
) -> Unit {
    // These four states are shared with RedsysWebViewClient, which clears showWebView and invokes
    // the stored callbacks.
    val showWebView   = remember { mutableStateOf(false) }
    val redsysData    = remember { mutableStateOf<RedsysPresupuestoData?>(null) }
    val onExitoRef    = remember { mutableStateOf<(() -> Unit)?>(null) }
    val onErrorRef    = remember { mutableStateOf<(() -> Unit)?>(null) }

    val data = redsysData.value
    // The dialog and its WebView exist only while the flag is set and data is present; clearing
    // the flag removes both.
    if (showWebView.value && data != null) {
        val urlOk   = "https://pagos.example/pago/ok"
        val urlKo   = "https://pagos.example/pago/ko"
        // The page submits the form on load, posting the three Ds_ fields to redsysUrl. This
        // needs JavaScript, which is enabled below.
        val formHtml = """
            <html><body onload="document.getElementById('f').submit()">
            <form id="f" method="POST" action="${data.redsysUrl}">
                <input type="hidden" name="Ds_SignatureVersion"   value="${data.signatureVersion}"/>
                <input type="hidden" name="Ds_MerchantParameters" value="${data.merchantParameters}"/>
                <input type="hidden" name="Ds_Signature"          value="${data.signature}"/>
            </form>
            <p>Redirigiendo al banco…</p>
            </body></html>
            """.trimIndent()

        // Closing the dialog by dismissal or the button hides it and calls onDismiss, but calls
        // neither onExito nor onError.
        AlertDialog(
            onDismissRequest = { showWebView.value = false; onDismiss() },
            title  = null,
            text   = {
                AndroidView(
                    factory = { ctx ->
                        WebView(ctx).apply {
                            settings.javaScriptEnabled = true
                            // The client receives the same state objects, so it acts on the
                            // callbacks stored by the latest launch.
                            webViewClient = RedsysWebViewClient(
                                urlOk    = urlOk,
                                urlKo    = urlKo,
                                showWebView = showWebView,
                                onExitoRef  = onExitoRef,
                                onErrorRef  = onErrorRef
                            )
                            // The form is loaded from a string rather than fetched, with the
                            // gateway address as its base URL.
                            loadDataWithBaseURL(data.redsysUrl, formHtml, "text/html", "utf-8", null)
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
            },
            confirmButton = {
                TextButton(onClick = { showWebView.value = false; onDismiss() }) { Text("Cerrar") }
            }
        )
    }

    // Data and callbacks are stored before the flag is set, so the composition that shows the
    // dialog already has them.
    return { redsysParams, onExito, onError ->
        redsysData.value = redsysParams
        onExitoRef.value = onExito
        onErrorRef.value = onError
        showWebView.value = true
    }
}
