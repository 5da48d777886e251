/*
 * Server reply to creating a reservation, decoded from JSON: the reservation id and three amounts,
 * then payment data, namely a client secret and publishable key, plus a nullable redirect URL,
 * signature and merchant parameters.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id and the three amounts have no default, so decoding fails when any of them is missing,
 * while absent payment fields take their defaults.
 */
@Serializable
data class CrearReservaResponse(
    @SerialName("reserva_id")
    val reservaId: Int,
    @SerialName("total_proyecto")
    val totalProyecto: Double,
    @SerialName("importe_reserva")
    val importeReserva: Double,
    @SerialName("importe_restante")
    val importeRestante: Double,
    @SerialName("payment_method")
    val paymentMethod: String = "stripe",
    @SerialName("client_secret")
    val clientSecret: String = "",
    @SerialName("publishable_key")
    val publishableKey: String = "",
    @SerialName("redsys_url")
    val redsysUrl: String? = null,
    @SerialName("signature_version")
    val signatureVersion: String? = null,
    @SerialName("merchant_parameters")
    val merchantParameters: String? = null,
    @SerialName("signature")
    val signature: String? = null
)
