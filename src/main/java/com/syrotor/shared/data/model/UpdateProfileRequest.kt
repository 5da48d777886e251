/*
 * Serializable request body with a required name and a phone that defaults to null when not given.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateProfileRequest(
    val name: String,
    val phone: String? = null
)
