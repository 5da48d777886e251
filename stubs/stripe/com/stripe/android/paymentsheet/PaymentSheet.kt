// Stands in for the PaymentSheet of Stripe's Android SDK (com.stripe:stripe-android), which does
// not resolve here; only the members the app calls. Stripe is a billing service: presenting the
// sheet charges nothing and answers nothing, so a payment stays unpaid unless a test delivers a
// result itself ([PaymentSheet.lastPresented], [PaymentSheet.deliverResult]).
package com.stripe.android.paymentsheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

class PaymentSheet internal constructor(private val callback: PaymentSheetResultCallback) {

    class Configuration(val merchantDisplayName: String)

    /** Client secret of the last presentation; null until the sheet is presented. */
    var presentedClientSecret: String? = null
        private set

    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration? = null) {
        presentedClientSecret = paymentIntentClientSecret
        lastPresented = this
    }

    /** For tests: answers the app as the sheet would once the user has finished. */
    fun deliverResult(result: PaymentSheetResult) = callback.onPaymentSheetResult(result)

    companion object {
        /** The sheet presented last in this process, for a test to answer. */
        @Volatile
        var lastPresented: PaymentSheet? = null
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

/** As in the SDK: one sheet per composition, answering through the latest callback. */
@Composable
fun rememberPaymentSheet(paymentResultCallback: PaymentSheetResultCallback): PaymentSheet {
    val latest = rememberUpdatedState(paymentResultCallback)
    return remember { PaymentSheet { latest.value.onPaymentSheetResult(it) } }
}
