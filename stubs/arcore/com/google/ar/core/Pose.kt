// Stand-in for ARCore's com.google.ar.core.Pose (the ARCore SDK is not in the build): a rigid
// transform, translation plus a unit quaternion (x, y, z, w), with real quaternion math.
package com.google.ar.core

class Pose(translation: FloatArray, rotation: FloatArray) {
    private val t = translation.copyOf(3)
    private val q = rotation.copyOf(4)

    fun tx() = t[0]
    fun ty() = t[1]
    fun tz() = t[2]

    /** (x, y, z, w). */
    val rotationQuaternion: FloatArray get() = q.copyOf()

    /** This pose applied after [rhs]: rhs's frame expressed in this pose's parent frame. */
    fun compose(rhs: Pose): Pose = Pose(transformPoint(rhs.t), multiply(q, rhs.q))

    fun inverse(): Pose {
        val c = floatArrayOf(-q[0], -q[1], -q[2], q[3])
        val it = rotate(c, t)
        return Pose(floatArrayOf(-it[0], -it[1], -it[2]), c)
    }

    fun transformPoint(p: FloatArray): FloatArray {
        val r = rotate(q, p)
        return floatArrayOf(r[0] + t[0], r[1] + t[1], r[2] + t[2])
    }

    fun rotateVector(v: FloatArray): FloatArray = rotate(q, v)

    /** Column-major 4x4 matrix, as OpenGL reads it. */
    fun toMatrix(dest: FloatArray, offset: Int) {
        val (x, y, z, w) = q
        val m = floatArrayOf(
            1 - 2 * (y * y + z * z), 2 * (x * y + z * w), 2 * (x * z - y * w), 0f,
            2 * (x * y - z * w), 1 - 2 * (x * x + z * z), 2 * (y * z + x * w), 0f,
            2 * (x * z + y * w), 2 * (y * z - x * w), 1 - 2 * (x * x + y * y), 0f,
            t[0], t[1], t[2], 1f
        )
        m.copyInto(dest, offset)
    }

    companion object {
        @JvmField val IDENTITY = Pose(floatArrayOf(0f, 0f, 0f), floatArrayOf(0f, 0f, 0f, 1f))

        @JvmStatic fun makeTranslation(x: Float, y: Float, z: Float) =
            Pose(floatArrayOf(x, y, z), floatArrayOf(0f, 0f, 0f, 1f))

        /** Rotation of [degrees] about the unit axis (ax, ay, az). */
        @JvmStatic fun makeRotation(ax: Float, ay: Float, az: Float, degrees: Float): Pose {
            val h = Math.toRadians(degrees / 2.0)
            val s = Math.sin(h).toFloat()
            return Pose(floatArrayOf(0f, 0f, 0f), floatArrayOf(ax * s, ay * s, az * s, Math.cos(h).toFloat()))
        }

        private fun multiply(a: FloatArray, b: FloatArray) = floatArrayOf(
            a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
            a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
            a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
            a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]
        )

        // v' = v + 2w (u × v) + 2 u × (u × v), u = (x, y, z)
        private fun rotate(q: FloatArray, v: FloatArray): FloatArray {
            val (x, y, z, w) = q
            val cx = y * v[2] - z * v[1]
            val cy = z * v[0] - x * v[2]
            val cz = x * v[1] - y * v[0]
            return floatArrayOf(
                v[0] + 2 * (w * cx + y * cz - z * cy),
                v[1] + 2 * (w * cy + z * cx - x * cz),
                v[2] + 2 * (w * cz + x * cy - y * cx)
            )
        }
    }
}
