// Stand-in for ARCore's com.google.ar.core.Frame (the ARCore SDK is not in the build): one moment of
// the stand-in device: its camera and the floor plane that hit tests meet.
package com.google.ar.core

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer

class Frame internal constructor(
    val camera: Camera,
    private val floor: Plane,
    private val viewportWidth: Int,
    private val viewportHeight: Int,
    private val displayGeometryChanged: Boolean
) {
    fun hasDisplayGeometryChanged() = displayGeometryChanged

    /** The stand-in camera image covers the display as it is: the coordinates are copied. */
    fun transformDisplayUvCoords(uvCoords: FloatBuffer, outUvCoords: FloatBuffer) {
        for (i in 0 until uvCoords.limit()) outUvCoords.put(i, uvCoords.get(i))
    }

    /**
     * The ray from the camera through the screen point (x, y) in pixels meets the floor's plane: one
     * hit there, or none when the ray runs level or upwards. As in ARCore the hit may lie outside
     * the plane's polygon (Plane.isPoseInPolygon tells).
     */
    fun hitTest(x: Float, y: Float): List<HitResult> {
        if (camera.trackingState != TrackingState.TRACKING) return emptyList()
        val origin = camera.displayOrientedPose
        val dir = camera.rayDirection(2f * x / viewportWidth - 1f, 1f - 2f * y / viewportHeight)
        val dy = dir[1]
        if (dy >= 0f) return emptyList()
        val s = (floor.centerPose.ty() - origin.ty()) / dy
        if (s <= 0f) return emptyList()
        val hit = Pose(
            floatArrayOf(origin.tx() + s * dir[0], floor.centerPose.ty(), origin.tz() + s * dir[2]),
            floor.centerPose.rotationQuaternion
        )
        return listOf(HitResult(hit, floor))
    }

    /** The camera's image of this moment: the stand-in camera sees one plain sand colour, 640 x 480. */
    fun acquireCameraImage(): android.media.Image = ArImage(640, 480, 180.toByte(), 110.toByte(), 145.toByte())

    /** Feature points on the floor: a 5 x 5 grid, 1 m apart, under the session's origin. */
    fun acquirePointCloud(): PointCloud {
        val points = FloatArray(25 * 4)
        for (i in 0 until 25) {
            points[i * 4] = (i % 5 - 2).toFloat()
            points[i * 4 + 1] = floor.centerPose.ty()
            points[i * 4 + 2] = (i / 5 - 2).toFloat()
            points[i * 4 + 3] = 1f
        }
        val buffer = ByteBuffer.allocateDirect(points.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        buffer.put(points).position(0)
        return PointCloud(buffer, IntBuffer.wrap(IntArray(25) { it + 1 }))
    }
}
