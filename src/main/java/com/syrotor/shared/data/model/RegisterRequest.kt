package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of the sign-up call. The confirmation travels as password_confirmation, the key Laravel's
 * `confirmed` rule compares with password; a null telefono is left out of the JSON.
 */
@Serializable
data class RegisterRequest(
    val nombre: String,
    val email: String,
    val password: String,
    @SerialName("password_confirmation") val passwordConfirmation: String,
    val telefono: String? = null
)
