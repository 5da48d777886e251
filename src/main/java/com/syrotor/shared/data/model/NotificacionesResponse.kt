package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing fields default to an empty list and zero no_leidas.
 */
@Serializable
data class NotificacionesResponse(
    val notificaciones: List<Notificacion> = emptyList(),
    @SerialName("no_leidas")
    val noLeidas: Int = 0
)
