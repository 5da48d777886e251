/*
 * Draws a placement marker at an ARCore pose. Outside step 2 it is a cross with a ring. When step
 * is 2 it is three claw lines, whose horizontal arms point away from, and across, the step taken
 * from the previous pose. createOnGlThread compiles and links the shaders and must run on the GL
 * thread before draw. draw builds the MVP, enables blending, widens lines and disables depth
 * testing. It then picks a colour and calls one geometry helper, which fills a fresh vertex buffer
 * and issues the draw. Finally draw restores blending off and depth testing on. All geometry is in
 * the pose's local frame.
 */
package com.syrotor.app.ar.rendering

import android.opengl.GLES20
import android.opengl.Matrix
import com.google.ar.core.Pose
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class ReticleRenderer {

    private var program  = 0
    private var mvpHandle = 0
    private var posHandle = 0
    private var colHandle = 0

    companion object {
        /**
         * RETICLE_SIZE is the half-length of each cross arm; the ring radius is 0.7 of it.
         */
        private const val RETICLE_SIZE     = 0.05f
        /**
         * RETICLE_CLAW_SIZE is the length of each claw line.
         */
        private const val RETICLE_CLAW_SIZE = 0.10f
        /**
         * SEGMENTS is the number of line segments approximating the ring.
         */
        private const val SEGMENTS         = 32
    }

    private val VERTEX_SHADER = """
        uniform mat4 u_MVP;
        attribute vec4 a_Position;
        void main() {
            gl_Position = u_MVP * a_Position;
        }
    """.trimIndent()

    private val FRAGMENT_SHADER = """
        precision mediump float;
        uniform vec4 u_Color;
        void main() {
            gl_FragColor = u_Color;
        }
    """.trimIndent()

    fun createOnGlThread(context: android.content.Context) {
        val vs = loadShader(GLES20.GL_VERTEX_SHADER,   VERTEX_SHADER)
        val fs = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)
        // The program is linked from the two shaders, and its locations are read right after.
        program = GLES20.glCreateProgram().also {
            GLES20.glAttachShader(it, vs)
            GLES20.glAttachShader(it, fs)
            GLES20.glLinkProgram(it)
        }
        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVP")
        posHandle = GLES20.glGetAttribLocation(program, "a_Position")
        colHandle = GLES20.glGetUniformLocation(program, "u_Color")
    }

    /**
     * Dibuja el reticle / garras en el [pose] indicado.
     *
     * @param isOnSurface  true  → color verde (superficie válida)
     * @param step         2 → garras blancas (si no está sobre superficie)
     *                     otro valor → cruz y círculo naranjas (si no está sobre superficie)
     * @param previousPose  Pose del ancla anterior, utilizada para orientar las garras.
     */
    fun draw(
        pose: Pose?,
        viewMatrix: FloatArray,
        projMatrix: FloatArray,
        isOnSurface: Boolean = false,
        step: Int = 1,
        previousPose: Pose? = null
    ) {
        // A null pose draws nothing and leaves GL state untouched.
        pose ?: return

        GLES20.glUseProgram(program)

        val modelMatrix = FloatArray(16)
        pose.toMatrix(modelMatrix, 0)
        // Index 13 is the Y translation of the column-major matrix. This lifts the marker 1 mm
        // along world Y, just above the surface.
        modelMatrix[13] += 0.001f

        val mvMatrix = FloatArray(16)
        val mvpMatrix = FloatArray(16)
        Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, modelMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, mvMatrix, 0)

        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glEnableVertexAttribArray(posHandle)
        GLES20.glLineWidth(4.0f)
        // With depth testing off, the marker is drawn over everything in the scene. The end of
        // draw turns it back on unconditionally.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)

        // isOnSurface takes priority, so at step 2 on a surface the claws are green, not white.
        val color = when {
            isOnSurface -> floatArrayOf(0.2f, 0.9f, 0.2f, 1.0f) // Verde brillante
            step == 2   -> floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f) // Blanco neón
            else        -> floatArrayOf(1.0f, 0.3f, 0.0f, 1.0f) // Fallback naranja
        }
        GLES20.glUniform4fv(colHandle, 1, color, 0)

        // Only the step decides the shape; the colour is chosen separately above.
        if (step == 2) {
            drawCorner(pose, previousPose)
        } else {
            drawCross()
            drawCircle()
        }

        GLES20.glDisableVertexAttribArray(posHandle)
        GLES20.glDisable(GLES20.GL_BLEND)
        // This restores depth testing, which was disabled above.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
    }

    // ──────────────────────────────────────────────────────────────────
    // PRIMITIVAS DE DIBUJO
    // ──────────────────────────────────────────────────────────────────

    private fun drawCross() {
        // These are two line segments through the origin, along local X and local Z, each 0.10
        // long.
        val vertices = floatArrayOf(
            -RETICLE_SIZE, 0f, 0f,   RETICLE_SIZE, 0f, 0f,
             0f, 0f, -RETICLE_SIZE,   0f, 0f,  RETICLE_SIZE
        )
        val buffer = toBuffer(vertices)
        GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 0, buffer)
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 4)
    }

    private fun drawCircle() {
        // The ring uses SEGMENTS + 1 vertices so the last one repeats the first and closes it.
        val vertices = FloatArray((SEGMENTS + 1) * 3)
        val r = RETICLE_SIZE * 0.7f
        for (i in 0..SEGMENTS) {
            // For example, i = 8 gives 2π·8/32 = π/2, which yields (0, 0, 0.035).
            val ang = (2f * Math.PI * i / SEGMENTS).toFloat()
            vertices[i * 3]     = r * cos(ang)
            vertices[i * 3 + 1] = 0f
            vertices[i * 3 + 2] = r * sin(ang)
        }
        val buffer = toBuffer(vertices)
        GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 0, buffer)
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, SEGMENTS + 1)
    }

    /**
     * Alinea las garras según la dirección del paso desde el ancla anterior.
     */
    private fun drawCorner(currentPose: Pose, previousPose: Pose?) {
        // There are three segments from the origin: one up along Y, and two horizontal arms of
        // length s.
        val s = RETICLE_CLAW_SIZE
        val vertices: FloatArray

        if (previousPose != null) {
            val dx = currentPose.tx() - previousPose.tx()
            val dz = currentPose.tz() - previousPose.tz()
            // Only the horizontal (x, z) distance counts; the height difference is ignored.
            val distanciaPlana = sqrt(dx * dx + dz * dz)

            // Steps of 1 mm or less fall back to the default corner, which avoids dividing by a
            // near-zero length.
            if (distanciaPlana > 0.001f) {
                // Facing points back toward the previous pose. For previous (0, _, 0) and current
                // (0.3, _, 0.4), d = 0.5 and facing = (−0.6, −0.8).
                val facingX = -(dx / distanciaPlana)
                val facingZ = -(dz / distanciaPlana)
                // Right is the unit step rotated 90° in the XZ plane. For the same example it is
                // (−0.8, 0.6).
                val rightX  = -(dz / distanciaPlana)
                val rightZ  = +(dx / distanciaPlana)

                // The offsets come from world-space translation differences but are used as
                // coordinates in the pose's local frame.
                vertices = floatArrayOf(
                    0f,            0f, 0f,
                    0f,            s,  0f,
                    0f,            0f, 0f,
                    s * facingX,   0f, s * facingZ,
                    0f,            0f, 0f,
                    s * rightX,    0f, s * rightZ
                )
            } else {
                vertices = getDefaultCorner()
            }
        } else {
            vertices = getDefaultCorner()
        }

        val buffer = toBuffer(vertices)
        GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 0, buffer)
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 6)
    }

    /**
     * The default corner has three claws of length s along local +Y, +X and +Z.
     */
    private fun getDefaultCorner(): FloatArray {
        val s = RETICLE_CLAW_SIZE
        return floatArrayOf(
            0f, 0f, 0f,   0f, s, 0f,
            0f, 0f, 0f,   s, 0f, 0f,
            0f, 0f, 0f,   0f, 0f, s
        )
    }

    private fun loadShader(type: Int, code: String): Int =
        GLES20.glCreateShader(type).also {
            GLES20.glShaderSource(it, code)
            GLES20.glCompileShader(it)
        }

    /**
     * The buffer is direct and in native order for use as a GL client-side array. Position is
     * reset to 0 so GL starts reading at the first vertex.
     */
    private fun toBuffer(arr: FloatArray): FloatBuffer =
        ByteBuffer.allocateDirect(arr.size * 4).apply {
            order(ByteOrder.nativeOrder())
        }.asFloatBuffer().also { it.put(arr); it.position(0) }
}
