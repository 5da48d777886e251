/*
 * Decodes one JSON record, mapping its snake_case keys onto camelCase properties.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * fecha_cita and hora_cita stay unparsed strings.
 */
@Serializable
data class CitaResponse(
    val id: Int,
    @SerialName("reserva_id") val reservaId: Int,
    @SerialName("room_id") val roomId: String,
    @SerialName("fecha_cita") val fechaCita: String,
    @SerialName("hora_cita") val horaCita: String,
    val confirmada: Boolean
)
