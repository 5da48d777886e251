/*
 * Wraps corner photo records under the JSON key fotos; a missing key decodes as an empty list.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CornerPhotosResponse(
    val fotos: List<CornerPhotoRemota> = emptyList()
)
