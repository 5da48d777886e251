/*
 * Serializable body pairing an order id with a payment intent id.
 */
package com.syrotor.shared.data.network

import kotlinx.serialization.Serializable

@Serializable
internal data class StripeConfirmBody(val order_id: Int, val payment_intent_id: String)
