/*
 * Serializable response with `ok`, `estado` and `numero`; none has a default, so decoding fails if
 * any key is missing.
 */
package com.syrotor.shared.data.network

import kotlinx.serialization.Serializable

@Serializable
data class RedsysConfirmResponse(val ok: Boolean, val estado: String, val numero: String)
