/*
 * Serializable payload for creating an appointment; JSON keys follow @SerialName, and the date and
 * time stay unchecked plain strings.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CrearCitaRequest(
    @SerialName("reserva_id") val reservaId: Int,
    @SerialName("room_id") val roomId: String,
    @SerialName("fecha_cita") val fechaCita: String,
    @SerialName("hora_cita") val horaCita: String
)
