/*
 * Decodes a JSON reply; keys ok and estado need no renaming.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmarReservaResponse(
    val ok: Boolean,
    val estado: String
)
