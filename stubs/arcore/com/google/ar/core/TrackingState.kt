// Stand-in for ARCore's com.google.ar.core.TrackingState (the ARCore SDK is not in the build).
package com.google.ar.core

enum class TrackingState { TRACKING, PAUSED, STOPPED }
