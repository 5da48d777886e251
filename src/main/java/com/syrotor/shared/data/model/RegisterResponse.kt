package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode; success stays false unless sent. errors maps
 * each field to its messages, as Laravel's validation returns them.
 */
@Serializable
data class RegisterResponse(
    val success: Boolean = false,
    val token: String = "",
    val user: User? = null,
    val message: String? = null,
    val errors: Map<String, List<String>>? = null
)
