/*
 * Serializes a one-field JSON body whose key is payment_intent_id.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConfirmarReservaRequest(
    @SerialName("payment_intent_id") val paymentIntentId: String
)
