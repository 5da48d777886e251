/*
 * Serializable first-visit date and time, with confirmation defaulting to false.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PrimeraVisita(
    val fecha: String,
    val hora: String,
    val confirmada: Boolean = false
)
