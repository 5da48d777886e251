// Stand-in for ARCore's com.google.ar.core.Trackable (the ARCore SDK is not in the build).
package com.google.ar.core

interface Trackable {
    val trackingState: TrackingState
}
