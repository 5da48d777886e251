package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable
import kotlin.math.sqrt

@Serializable
data class Point3D(val x: Float, val y: Float, val z: Float) {
    /**
     * Distancia 2D sobre el plano xz, ignorando la altura.
     */
    fun distanceTo2D(other: Point3D): Float {
        val dx = x - other.x
        val dz = z - other.z
        // Height y is never read, so points differing only in y are 0 apart.
        return sqrt(dx * dx + dz * dz)
    }
}
