// The phone that the ARCore stand-in (com.google.ar.core in stubs/arcore) runs on: where its camera
// is and where it points. A run or a test moves it as a person moving the phone would.
package com.syrotor.stubs.arcore

import com.google.ar.core.Pose
import kotlin.math.atan2
import kotlin.math.hypot

object StandInDevice {
    /** The floor lies 1.4 m below the point where the session starts (the phone in a hand). */
    const val FLOOR_Y = -1.4f
    /** The detected floor is a 6 m x 6 m square centred under that point. */
    const val FLOOR_HALF_EXTENT = 3f

    /** The camera's pose in the session's world: -Z is where it looks, +Y the top of the screen. */
    @Volatile var cameraPose: Pose = Pose.IDENTITY
    /** False while the camera cannot track (covered lens, moving too fast). */
    @Volatile var tracking = true

    /** Holds the phone at (x, y, z), turned [yawDegrees] to the left and tilted [pitchDegrees] up (negative: down). */
    fun hold(x: Float, y: Float, z: Float, yawDegrees: Float, pitchDegrees: Float) {
        cameraPose = Pose.makeTranslation(x, y, z)
            .compose(Pose.makeRotation(0f, 1f, 0f, yawDegrees))
            .compose(Pose.makeRotation(1f, 0f, 0f, pitchDegrees))
    }

    /** Turns the phone, where it is, so that the centre of the screen looks at (x, y, z). */
    fun aimAt(x: Float, y: Float, z: Float) {
        val p = cameraPose
        val dx = x - p.tx(); val dy = y - p.ty(); val dz = z - p.tz()
        val yaw = Math.toDegrees(atan2(-dx, -dz).toDouble()).toFloat()
        val pitch = Math.toDegrees(atan2(dy, hypot(dx, dz)).toDouble()).toFloat()
        hold(p.tx(), p.ty(), p.tz(), yaw, pitch)
    }

    /** Back to the start: at the origin, level, looking down -Z, tracking. */
    fun reset() {
        cameraPose = Pose.IDENTITY
        tracking = true
    }
}
