/*
 * Serializable payload carrying a single email string.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordRequest(
    val email: String
)
