/*
 * Draws ARCore feature points as round dots, and can also draw one standalone coloured point.
 * createOnGlThread compiles the shaders and caches locations, and it must run on the GL thread
 * first. update stores the latest point cloud's buffer and count. draw(view, proj) then renders
 * that stored buffer with a fixed cyan colour and size 8. The second draw builds a one-point
 * buffer for a given world position. It also enables alpha blending for that point only. In both
 * paths the fragment shader discards fragments outside a circle, so the square point sprites
 * appear round.
 */
package com.syrotor.app.ar.rendering

import android.content.Context
import android.opengl.GLES20
import android.opengl.Matrix
import com.google.ar.core.PointCloud
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Renderiza los puntos de feature de ARCore (nube de puntos).
 */
class PointRenderer {

    private var program   = 0
    private var mvpHandle = 0
    private var posHandle = 0
    private var colHandle = 0
    private var sizeHandle = 0

    /**
     * numPoints and pointBuffer are written only by update and read by the cloud draw. Until
     * update runs, numPoints is 0 and the cloud draw does nothing.
     */
    private var numPoints  = 0
    private var pointBuffer: FloatBuffer? = null

    private val VERT = """
        uniform mat4  u_MVP;
        uniform float u_PointSize;
        attribute vec4 a_Position;
        void main() {
            gl_Position  = u_MVP * vec4(a_Position.xyz, 1.0);
            gl_PointSize = u_PointSize;
        }
    """.trimIndent()

    private val FRAG = """
        precision mediump float;
        uniform vec4 u_Color;
        void main() {
            float d = length(gl_PointCoord - vec2(0.5));
            if (d > 0.5) discard;
            gl_FragColor = u_Color;
        }
    """.trimIndent()

    fun createOnGlThread(context: Context) {
        program    = ShaderUtil.createProgram(VERT, FRAG)
        mvpHandle  = GLES20.glGetUniformLocation(program, "u_MVP")
        posHandle  = GLES20.glGetAttribLocation(program, "a_Position")
        colHandle  = GLES20.glGetUniformLocation(program, "u_Color")
        sizeHandle = GLES20.glGetUniformLocation(program, "u_PointSize")
    }

    fun update(cloud: PointCloud) {
        // The count comes from the id buffer, one id per point.
        numPoints = cloud.ids.limit()
        // This keeps a reference to the cloud's buffer, not a copy.
        pointBuffer = cloud.points
    }

    fun draw(viewMatrix: FloatArray, projMatrix: FloatArray) {
        // An empty cloud or one that was never updated issues no GL calls.
        if (numPoints == 0 || pointBuffer == null) return

        val mvp = FloatArray(16)
        // Cloud points are already in world coordinates, so the transform is projection × view
        // with no model matrix.
        Matrix.multiplyMM(mvp, 0, projMatrix, 0, viewMatrix, 0)

        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0)
        GLES20.glUniform4f(colHandle, 0.3f, 0.8f, 1.0f, 0.8f)
        GLES20.glUniform1f(sizeHandle, 8f)
        GLES20.glEnableVertexAttribArray(posHandle)
        // Each cloud point is 4 floats, x, y, z and confidence. The shader uses only xyz, so the
        // fourth float is ignored.
        GLES20.glVertexAttribPointer(posHandle, 4, GLES20.GL_FLOAT, false, 0, pointBuffer)
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, numPoints)
        GLES20.glDisableVertexAttribArray(posHandle)
    }

    /**
     * Dibuja un punto individual en una transformación específica.
     */
    fun draw(
        viewMatrix: FloatArray, projMatrix: FloatArray,
        pointX: Float, pointY: Float, pointZ: Float,
        colorR: Float = 1f, colorG: Float = 1f, colorB: Float = 0f,
        colorA: Float = 1f, pointSize: Float = 20f
    ) {
        // This path does not depend on update, and it works whether or not a cloud has been
        // stored.
        val mvp = FloatArray(16)
        Matrix.multiplyMM(mvp, 0, projMatrix, 0, viewMatrix, 0)

        // 12 bytes hold exactly 3 floats, x, y, z. The shader's vec4 gets w = 1 because the
        // pointer below supplies only 3 components.
        val buffer = ByteBuffer.allocateDirect(12).order(ByteOrder.nativeOrder()).asFloatBuffer()
        buffer.put(pointX); buffer.put(pointY); buffer.put(pointZ)
        buffer.position(0)

        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0)
        GLES20.glUniform4f(colHandle, colorR, colorG, colorB, colorA)
        GLES20.glUniform1f(sizeHandle, pointSize)
        // Blending is on only for this call so colorA takes effect, and it is disabled again at
        // the end.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glEnableVertexAttribArray(posHandle)
        GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 0, buffer)
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1)
        GLES20.glDisableVertexAttribArray(posHandle)
        GLES20.glDisable(GLES20.GL_BLEND)
    }
}
