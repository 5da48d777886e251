/*
 * Decodes one corner photo record with kotlinx.serialization; snake_case JSON keys map to
 * properties, and any absent key falls back to its default.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CornerPhotoRemota(
    val id: Int = 0,
    @SerialName("room_id") val roomId: String = "",
    @SerialName("corner_index") val cornerIndex: Int = 0,
    val url: String = "",
    @SerialName("created_at") val createdAt: String = ""
)
