package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

/**
 * A response without a "foto" key decodes with foto null, which the repository reports as a
 * failure.
 */
@Serializable
data class UploadCornerPhotoResponse(
    val foto: CornerPhotoRemota? = null
)
