/*
 * Serializable request body of placed 3D objects plus texture choices; omitted texture fields
 * default to an empty map or null.
 */
package com.syrotor.shared.data.network

import com.syrotor.shared.data.model.PlacedObject3D
import kotlinx.serialization.Serializable

@Serializable
data class SaveDesignRequest(
    val placedObjects: List<PlacedObject3D>,
    val wallTextures: Map<String, String> = emptyMap(),
    val floorTexture: String? = null,
    val wallTextureGlobal: String? = null
)
