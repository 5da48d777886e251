/*
 * Deserialized Stripe intent reply; property names match the JSON keys without SerialName.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StripeIntentResponse(
    val client_secret: String,
    val publishable_key: String
)
