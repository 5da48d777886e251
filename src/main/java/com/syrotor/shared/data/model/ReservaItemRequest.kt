package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReservaItemRequest(
    @SerialName("catalogo_id") val catalogoId: Int,
    @SerialName("nombre_ref") val nombreRef: String,
    @SerialName("precio_total") val precioTotal: Double,
    val cantidad: Int
)
