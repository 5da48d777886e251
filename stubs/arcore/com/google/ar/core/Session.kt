// Stand-in for ARCore's com.google.ar.core.Session (the ARCore SDK is not in the build): a session on
// the stand-in device (com.syrotor.stubs.arcore.StandInDevice). Its world starts where the phone
// is; each update() reports the phone's current pose; the floor plane is tracked from the start.
package com.google.ar.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.google.ar.core.exceptions.SessionPausedException
import com.syrotor.stubs.arcore.StandInDevice

class Session(private val context: Context) {
    var config = Config()
        private set
    private var resumed = false
    private var viewportWidth = 1080
    private var viewportHeight = 1920
    private var displayGeometryChanged = true
    private val floor = Plane(Pose.makeTranslation(0f, StandInDevice.FLOOR_Y, 0f), StandInDevice.FLOOR_HALF_EXTENT)

    fun configure(config: Config) { this.config = config }

    /** As on a phone, the camera needs the CAMERA permission. */
    fun resume() {
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("Camera permission is not granted")
        }
        resumed = true
    }

    fun pause() { resumed = false }

    fun close() { resumed = false }

    /** The stand-in camera has no image to write into the texture. */
    fun setCameraTextureName(textureId: Int) {}

    fun setDisplayGeometry(displayRotation: Int, widthPx: Int, heightPx: Int) {
        viewportWidth = widthPx
        viewportHeight = heightPx
        displayGeometryChanged = true
    }

    fun update(): Frame {
        if (!resumed) throw SessionPausedException()
        val tracking = if (StandInDevice.tracking) TrackingState.TRACKING else TrackingState.PAUSED
        val camera = Camera(StandInDevice.cameraPose, viewportWidth.toFloat() / viewportHeight, tracking)
        val frame = Frame(camera, floor, viewportWidth, viewportHeight, displayGeometryChanged)
        displayGeometryChanged = false
        return frame
    }

    fun <T : Trackable> getAllTrackables(filterType: Class<T>): Collection<T> =
        if (filterType.isInstance(floor)) listOf(filterType.cast(floor)) else emptyList()

    fun createAnchor(pose: Pose) = Anchor(pose)
}
