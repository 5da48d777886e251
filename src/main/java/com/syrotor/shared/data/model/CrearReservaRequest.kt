/*
 * Serializable payload for creating a reservation from a room, a project total and its item
 * requests.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When paymentMethod keeps its "stripe" default, kotlinx.serialization omits it from the JSON
 * unless encodeDefaults is enabled.
 */
@Serializable
data class CrearReservaRequest(
    @SerialName("room_id") val roomId: String,
    @SerialName("total_proyecto") val totalProyecto: Double,
    val items: List<ReservaItemRequest>,
    @SerialName("payment_method") val paymentMethod: String = "stripe"
)
