// Stands in for com.stripe.android.PaymentConfiguration of Stripe's Android SDK
// (com.stripe:stripe-android), which does not resolve here; only the member the app calls.
package com.stripe.android

import android.content.Context

class PaymentConfiguration private constructor() {
    companion object {
        /** The real SDK keeps the key for the sheet; the stand-in sheet talks to no one, so it is not needed. */
        fun init(context: Context, publishableKey: String) {}
    }
}
