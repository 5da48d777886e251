// Stand-in for ARCore's com.google.ar.core.PointCloud (the ARCore SDK is not in the build):
// feature points as (x, y, z, confidence) in world space, with their ids.
package com.google.ar.core

import java.nio.FloatBuffer
import java.nio.IntBuffer

class PointCloud internal constructor(val points: FloatBuffer, val ids: IntBuffer) : AutoCloseable {
    override fun close() {}
}
