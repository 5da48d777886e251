/*
 * Serializable wrapper whose one field maps string keys to lists of strings.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DisponibilidadResponse(
    val disponibilidad: Map<String, List<String>>
)
