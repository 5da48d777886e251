package com.syrotor.app.ar.rendering

import java.util.UUID

/**
 * Representa un objeto catálogo colocado en escena
 */
data class PlacedCatalogoObject(
    val id: String = UUID.randomUUID().toString(),
    val catalogoItemId: Int = 0,
    val name: String,
    var posX: Float,
    var posY: Float = 0f,
    var posZ: Float,
    var rotationY: Float = 0f,
    val objRenderer: Obj3DRendererFreestanding,
    var isSelected: Boolean = false,
    val width: Float = 0.5f,
    val depth: Float = 0.5f,
    val height: Float = 1.0f
)
