// Stand-in for ARCore's com.google.ar.core.Plane (the ARCore SDK is not in the build): the stand-in
// device's floor, a horizontal square centred under the point where the session started.
package com.google.ar.core

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.abs

class Plane internal constructor(
    /** Centre of the plane; its local Y axis is the plane's normal. */
    val centerPose: Pose,
    private val halfExtent: Float
) : Trackable {
    override val trackingState get() = TrackingState.TRACKING

    /** The boundary as (x, z) pairs in the plane's local frame. */
    val polygon: FloatBuffer
        get() = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(floatArrayOf(-halfExtent, -halfExtent, halfExtent, -halfExtent,
                halfExtent, halfExtent, -halfExtent, halfExtent))
            position(0)
        }

    /** Whether the pose's position, projected on the plane, lies inside the boundary. */
    fun isPoseInPolygon(pose: Pose): Boolean {
        val local = centerPose.inverse().transformPoint(floatArrayOf(pose.tx(), pose.ty(), pose.tz()))
        return abs(local[0]) <= halfExtent && abs(local[2]) <= halfExtent
    }
}
