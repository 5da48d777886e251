package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so a body lacking them decodes as unsuccessful.
 */
@Serializable
data class ForgotPasswordResponse(
    val message: String = "",
    val success: Boolean = false
)
