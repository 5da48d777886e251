/*
 * Keeps a placed AR object's anchor, model and renderer together with cached pose values, which
 * updateAbsolutePosition refreshes from the anchor on each call while it is tracking. While
 * tracking is lost, a counter grows instead, and it resets once tracking returns.
 */
package com.syrotor.app.ar.model

import com.google.ar.core.Anchor
import com.google.ar.core.TrackingState
import com.syrotor.app.ar.rendering.Obj3DRenderer
import com.syrotor.app.ar.rendering.ObjModel
import com.syrotor.shared.data.model.CatalogoItem

data class PlacedObject3DWithRenderer(
    val catalogoItem: CatalogoItem,
    var anchor: Anchor,
    val model: ObjModel,
    val renderer: Obj3DRenderer,
    var absolutePosition: Triple<Float, Float, Float> = Triple(0f, 0f, 0f),
    var absoluteRotation: FloatArray = floatArrayOf(0f, 0f, 0f, 1f),
    var absoluteScale: Triple<Float, Float, Float> = Triple(1f, 1f, 1f),
    var failedTrackingFrames: Int = 0,
    var showBoundingBox: Boolean = false,
    // normal de la pared (puede ser null)
    val wallNormal: Triple<Float, Float, Float>? = null
) {
    private val TRACKING_GRACE_FRAMES = 30

    fun updateAbsolutePosition() {
        if (anchor.trackingState == TrackingState.TRACKING) {
            val pose = anchor.pose
            absolutePosition = Triple(pose.tx(), pose.ty(), pose.tz())
            absoluteRotation = pose.rotationQuaternion
            failedTrackingFrames = 0
        } else {
            failedTrackingFrames++
        }
    }

    /**
     * True only for counts 30 through 60 inclusive: 45 gives true, while 61 or more gives false
     * again.
     */
    fun needsReTracking(): Boolean =
        failedTrackingFrames in TRACKING_GRACE_FRAMES..(TRACKING_GRACE_FRAMES * 2)

    /**
     * Gives the last tracked position, so it stays frozen while the anchor is not tracking.
     */
    fun getRenderPosition() = absolutePosition

    fun detach() {
        try {
            anchor.detach()
        } catch (e: Exception) {
            // error ignorado
        }
    }
}
