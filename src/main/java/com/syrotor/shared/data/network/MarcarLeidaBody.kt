/*
 * Serializable request body with a single `leida` flag that is true unless the caller passes
 * false.
 */
package com.syrotor.shared.data.network

import kotlinx.serialization.Serializable

@Serializable
internal data class MarcarLeidaBody(val leida: Boolean = true)
