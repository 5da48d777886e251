package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One price bracket: precio applies to installations of up to hasta_m2 square metres.
 */
@Serializable
data class TramoInstalacion(
    @SerialName("hasta_m2") val hastaM2: Double,
    val precio: Double
)
