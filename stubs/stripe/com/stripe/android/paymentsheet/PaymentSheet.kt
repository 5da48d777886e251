// Stand-in for Stripe's Android SDK (com.stripe:stripe-android, PaymentSheet): a billing service,
// so this answers unpaid. Presenting the sheet records the request and completes nothing; only a
// test's own call (Presentation.finish) hands a result to the app's callback. Only the members the
// app calls.
package com.stripe.android.paymentsheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

class PaymentSheet internal constructor(private val callback: PaymentSheetResultCallback) {

    class Configuration(val merchantDisplayName: String)

    /** Records the request; no payment is made and no result comes back by itself. */
    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration? = null) {
        presented += Presentation(this, paymentIntentClientSecret, configuration)
    }

    /** One request to present the sheet. */
    class Presentation internal constructor(
        private val sheet: PaymentSheet,
        val clientSecret: String,
        val configuration: Configuration?
    ) {
        /** Test hook: hands [result] to the sheet's callback, as the SDK does when the sheet closes. */
        fun finish(result: PaymentSheetResult) = sheet.callback.onPaymentSheetResult(result)
    }

    companion object {
        /** Every request to present a sheet, oldest first. */
        val presented: MutableList<Presentation> = java.util.Collections.synchronizedList(mutableListOf())
    }
}

sealed class PaymentSheetResult {
    object Completed : PaymentSheetResult()
    object Canceled : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}

fun interface PaymentSheetResultCallback {
    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult)
}

/** One sheet per composition; the result goes to the latest [paymentResultCallback]. */
@Composable
fun rememberPaymentSheet(paymentResultCallback: PaymentSheetResultCallback): PaymentSheet {
    val callback = rememberUpdatedState(paymentResultCallback)
    return remember { PaymentSheet { callback.value.onPaymentSheetResult(it) } }
}
