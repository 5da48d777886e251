package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * leida, fecha and datos may be absent; fecha comes from created_at.
 */
@Serializable
data class Notificacion(
    val id: Int,
    val tipo: String,
    val titulo: String,
    val cuerpo: String,
    val leida: Boolean = false,
    @SerialName("created_at")
    val fecha: String = "",
    val datos: Map<String, String> = emptyMap()
)
