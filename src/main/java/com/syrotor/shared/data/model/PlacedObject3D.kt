package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

/**
 * Un objeto del catálogo colocado en un espacio: posición, rotación (cuaternión) y escala.
 */
@Serializable
data class PlacedObject3D(
    val id: String,
    val catalogoItemId: Int,
    val roomId: String,
    val posX: Float = 0f,
    val posY: Float = 0f,
    val posZ: Float = 0f,
    val rotX: Float = 0f,
    val rotY: Float = 0f,
    val rotZ: Float = 0f,
    val rotW: Float = 1f,
    val scaleX: Float = 1f,
    val scaleY: Float = 1f,
    val scaleZ: Float = 1f,
    val uploadedAt: Long = 0L,
    val catalogoItem: CatalogoItem? = null
)
