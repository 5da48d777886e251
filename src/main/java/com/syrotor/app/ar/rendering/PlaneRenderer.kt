/*
 * Draws each tracked ARCore plane as a flat, translucent polygon in a single colour.
 * createOnGlThread must run on the GL thread before any draw call, because it builds the shader
 * program and caches the uniform and attribute locations that every draw uses. drawPlanes derives
 * its own view matrix from the camera pose and uses a fixed blue. drawPlane takes the caller's
 * view matrix and colour instead. Both paths end in drawPlaneInternal, which lifts the 2D boundary
 * into 3D, places it with the plane's center pose, and draws it as a triangle fan with alpha
 * blending.
 */
package com.syrotor.app.ar.rendering

import android.content.Context
import android.opengl.GLES20
import android.opengl.Matrix
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.core.TrackingState
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Renderizador visual de planos AR detectados.
 * Usa polígonos reales de ARCore — no círculos genéricos.
 */
class PlaneRenderer {

    /**
     * These stay 0 until createOnGlThread runs, so any draw before that uses program 0 and invalid
     * locations.
     */
    private var program   = 0
    private var mvpHandle = 0
    private var posHandle = 0
    private var colHandle = 0

    private val VERT = """
        uniform mat4 u_MVP;
        attribute vec3 a_Position;
        void main() { gl_Position = u_MVP * vec4(a_Position, 1.0); }
    """.trimIndent()

    private val FRAG = """
        precision mediump float;
        uniform vec4 u_Color;
        void main() { gl_FragColor = u_Color; }
    """.trimIndent()

    /**
     * The texture asset name is ignored, and this overload only delegates.
     */
    fun createOnGlThread(context: Context, @Suppress("UNUSED_PARAMETER") texAsset: String) {
        createOnGlThread(context)
    }

    /**
     * This needs a current GL context. ShaderUtil.createProgram throws a RuntimeException if the
     * shaders fail to compile or link.
     */
    fun createOnGlThread(context: Context) {
        program   = ShaderUtil.createProgram(VERT, FRAG)
        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVP")
        posHandle = GLES20.glGetAttribLocation(program, "a_Position")
        colHandle = GLES20.glGetUniformLocation(program, "u_Color")
    }

    fun drawPlanes(planes: Collection<Plane>, cameraPose: Pose, projMatrix: FloatArray) {
        val viewMatrix = FloatArray(16)
        // Inverting the camera pose gives the world-to-camera transform.
        cameraPose.inverse().toMatrix(viewMatrix, 0)

        // Planes in any state other than TRACKING are skipped, and all remaining planes get RGBA
        // (0.3, 0.6, 1.0, 0.2).
        planes.filter { it.trackingState == TrackingState.TRACKING }
              .forEach { plane ->
                  drawPlaneInternal(plane, viewMatrix, projMatrix,
                      0.3f, 0.6f, 1.0f, 0.20f)
              }
    }

    fun drawPlane(plane: Plane, viewMatrix: FloatArray, projMatrix: FloatArray,
                  colorR: Float, colorG: Float, colorB: Float, colorA: Float) {
        if (plane.trackingState != TrackingState.TRACKING) return
        drawPlaneInternal(plane, viewMatrix, projMatrix, colorR, colorG, colorB, colorA)
    }

    private fun drawPlaneInternal(plane: Plane, viewMatrix: FloatArray, projMatrix: FloatArray,
                                   colorR: Float, colorG: Float, colorB: Float, colorA: Float) {
        // A plane without a boundary polygon draws nothing.
        val polygon: FloatBuffer = plane.polygon ?: return
        // The polygon stores (x, z) pairs, so a limit of 10 floats gives 5 vertices.
        val vertexCount = polygon.limit() / 2
        // Fewer than 3 vertices cannot form a triangle.
        if (vertexCount < 3) return

        val modelMatrix = FloatArray(16)
        // The boundary coordinates are relative to the plane's center pose, so that pose serves as
        // the model matrix.
        plane.centerPose.toMatrix(modelMatrix, 0)

        val mvMatrix = FloatArray(16)
        Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, modelMatrix, 0)

        val mvp = FloatArray(16)
        // The final transform is MVP = projection × view × model.
        Matrix.multiplyMM(mvp, 0, projMatrix, 0, mvMatrix, 0)

        // Construir vértices 3D del polígono
        val vertices = FloatArray(vertexCount * 3)
        // Each 2D pair becomes a 3D point with y = 0 in the plane's local frame, so (0.4, -0.2)
        // becomes (0.4, 0, -0.2).
        for (i in 0 until vertexCount) {
            vertices[i * 3]     = polygon.get(i * 2)      // x local del plano
            vertices[i * 3 + 1] = 0f                      // y = 0 (el plano es plano)
            vertices[i * 3 + 2] = polygon.get(i * 2 + 1)  // z local del plano
        }
        val buf = toBuffer(vertices)

        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glUniform4f(colHandle, colorR, colorG, colorB, colorA)
        GLES20.glEnableVertexAttribArray(posHandle)
        GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 0, buf)
        // The fan shares vertex 0 and draws vertexCount − 2 triangles, so 5 vertices give 3
        // triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount)
        GLES20.glDisableVertexAttribArray(posHandle)
        // Blending is switched off again so it does not carry into later draws.
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /**
     * The buffer is direct and in native byte order so GL can read it as a client-side vertex
     * array. Position is reset to 0 so reading starts at the first float.
     */
    private fun toBuffer(arr: FloatArray): FloatBuffer =
        ByteBuffer.allocateDirect(arr.size * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().apply { put(arr); position(0) }
}
