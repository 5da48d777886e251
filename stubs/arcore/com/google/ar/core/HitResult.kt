// Stand-in for ARCore's com.google.ar.core.HitResult (the ARCore SDK is not in the build).
package com.google.ar.core

class HitResult internal constructor(val hitPose: Pose, val trackable: Trackable)
