/*
 * Serializable window on one wall segment, given by two 3D points, its width, bottom height and
 * window height.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WindowData(
    val wallSegmentIndex: Int,
    val point1: Point3D,
    val point2: Point3D,
    val width: Float,
    val bottomHeight: Float,
    val windowHeight: Float
)
