/*
 * Serializable door record: two 3D points, a wall segment index, and float width and height.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DoorData(
    val wallSegmentIndex: Int,
    val point1: Point3D,
    val point2: Point3D,
    val width: Float,
    val height: Float
)
