/*
 * Serializable reply in which every field has a default, so absent keys still decode, with success
 * falling back to false.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateProfileResponse(
    val user: User? = null,
    val message: String? = null,
    val success: Boolean = false
)
