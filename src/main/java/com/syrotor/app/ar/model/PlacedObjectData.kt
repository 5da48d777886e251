/*
 * Flat form of a placed object, with rotation as quaternion x, y, z, w and scale defaulting to 1
 * per axis.
 */
package com.syrotor.app.ar.model

data class PlacedObjectData(
    val id: String,
    val catalogoItemId: String,
    val roomId: String,
    val positionX: Float,
    val positionY: Float,
    val positionZ: Float,
    val rotationX: Float,
    val rotationY: Float,
    val rotationZ: Float,
    val rotationW: Float,
    val scaleX: Float = 1f,
    val scaleY: Float = 1f,
    val scaleZ: Float = 1f
)
