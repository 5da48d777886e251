// Stand-in for ARCore's com.google.ar.core.Camera (the ARCore SDK is not in the build): the stand-in
// device's camera, looking down its -Z axis with +Y up the screen, with a 60° vertical field of view.
package com.google.ar.core

import kotlin.math.tan

class Camera internal constructor(
    /** The camera's pose in world space, oriented to the display. */
    val displayOrientedPose: Pose,
    /** Viewport width / height. */
    private val aspect: Float,
    val trackingState: TrackingState
) {
    fun getViewMatrix(dest: FloatArray, offset: Int) = displayOrientedPose.inverse().toMatrix(dest, offset)

    fun getProjectionMatrix(dest: FloatArray, offset: Int, near: Float, far: Float) {
        val f = 1f / TAN_HALF_FOV
        val m = FloatArray(16)
        m[0] = f / aspect
        m[5] = f
        m[10] = (far + near) / (near - far)
        m[11] = -1f
        m[14] = 2f * far * near / (near - far)
        m.copyInto(dest, offset)
    }

    /** Direction, in world space, of the ray from the camera through the viewport point (ndcX, ndcY) in [-1, 1]. */
    internal fun rayDirection(ndcX: Float, ndcY: Float): FloatArray =
        displayOrientedPose.rotateVector(floatArrayOf(ndcX * TAN_HALF_FOV * aspect, ndcY * TAN_HALF_FOV, -1f))

    private companion object {
        val TAN_HALF_FOV = tan(Math.toRadians(30.0)).toFloat()
    }
}
