/*
 * Serializable record of an order's id, numero, total text and total_cents integer.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OrderResponse(
  val order_id: Int,
  val numero: String,
  val total: String,
  val total_cents: Int,
)
