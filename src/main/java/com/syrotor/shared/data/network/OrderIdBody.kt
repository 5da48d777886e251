/*
 * Serializable request body with one integer; the property name `order_id` is used unchanged as
 * the JSON key.
 */
package com.syrotor.shared.data.network

import kotlinx.serialization.Serializable

@Serializable
internal data class OrderIdBody(val order_id: Int)
