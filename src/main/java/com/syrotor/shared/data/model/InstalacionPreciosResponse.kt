package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Installation price brackets and the services every installation includes; missing keys decode
 * as empty lists.
 */
@Serializable
data class InstalacionPreciosResponse(
    val tramos: List<TramoInstalacion> = emptyList(),
    @SerialName("servicios_incluidos") val serviciosIncluidos: List<String> = emptyList()
)
