/*
 * Serializable record of an order's id, numero, estado and total, all matched by property name.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OrderStatusResponse(
  val id: Int,
  val numero: String,
  val estado: String,
  val total: String,
)
