/*
 * Serializable login reply; each field has a default, so missing keys still decode.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val token: String = "",
    val user: User? = null,
    val message: String? = null,
    val success: Boolean = false
)
