/*
 * Holds the email and password sent as a serializable login request.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String
)
