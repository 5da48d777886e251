// Stand-in for ARCore's com.google.ar.core.Anchor (the ARCore SDK is not in the build): the stand-in
// device never loses an anchor; detach() stops it.
package com.google.ar.core

class Anchor internal constructor(val pose: Pose) {
    var trackingState = TrackingState.TRACKING
        private set

    fun detach() {
        trackingState = TrackingState.STOPPED
    }
}
