// Stand-in for Stripe's Android SDK (com.stripe:stripe-android, PaymentConfiguration): the
// publishable key the payment sheet uses. Only the members the app calls.
package com.stripe.android

import android.content.Context

class PaymentConfiguration private constructor() {
    companion object {
        /** The key of the last init, as the SDK keeps it for its calls. */
        @Volatile
        var publishableKey: String? = null
            private set

        fun init(context: Context, publishableKey: String) {
            this.publishableKey = publishableKey
        }
    }
}
