/*
 * Draws a single world-space anchor as a round, soft-edged screen-sized dot using one GL_POINTS
 * vertex. createOnGlThread compiles the shaders and caches their locations; it must run on the GL
 * thread with a current context before any draw, because the draw reuses those cached handles. The
 * fragment shader cuts the square point sprite to a circle by discarding fragments farther than
 * 0.5 from its centre and fades alpha to zero between 0.35 and 0.5. Wall anchors get a second,
 * larger and fainter dot drawn over the first.
 */
package com.syrotor.app.ar.rendering

import android.content.Context
import android.opengl.GLES20
import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Renderiza anchor points como puntos circulares semitransparentes.
 * Usa GL_POINTS con tamaño configurable.
 */
class AnchorPointRenderer {

    /**
     * Zero until createOnGlThread runs; the handles below are only valid for this program.
     */
    private var program: Int = 0
    private var mvpHandle: Int = 0
    private var posHandle: Int = 0
    private var colHandle: Int = 0
    private var sizeHandle: Int = 0

    private val VERT = """
uniform mat4  u_MVP;
uniform float u_PointSize;
attribute vec4 a_Position;
void main() {
    gl_Position  = u_MVP * vec4(a_Position.xyz, 1.0);
    gl_PointSize = u_PointSize;
}"""

    /**
     * gl_PointCoord spans 0–1 across the sprite, so d is the distance from its centre in sprite
     * units.
     */
    private val FRAG = """
precision mediump float;
uniform vec4 u_Color;
void main() {
    float d = length(gl_PointCoord - vec2(0.5));
    if (d > 0.5) discard;
    // Halo exterior más suave
    float alpha = u_Color.a * (1.0 - smoothstep(0.35, 0.5, d));
    gl_FragColor = vec4(u_Color.rgb, alpha);
}"""

    fun createOnGlThread(context: Context) {
        program    = ShaderUtil.createProgram(VERT, FRAG)
        mvpHandle  = GLES20.glGetUniformLocation(program,  "u_MVP")
        posHandle  = GLES20.glGetAttribLocation (program,  "a_Position")
        colHandle  = GLES20.glGetUniformLocation(program,  "u_Color")
        sizeHandle = GLES20.glGetUniformLocation(program,  "u_PointSize")
    }

    /**
     * Dibuja un punto de anclaje.
     * @param pointSize tamaño en pixeles de pantalla
     */
    fun drawAnchorPoint(
        viewMatrix:  FloatArray,
        projMatrix:  FloatArray,
        worldX: Float, worldY: Float, worldZ: Float,
        isOnWall: Boolean,
        colorR: Float, colorG: Float, colorB: Float, colorA: Float,
        wallNormal: Triple<Float,Float,Float>? = null,
        pointSize:  Float = 30f       // ← grande y visible
    ) {
        // The product is projection × view with no model matrix, so worldX, worldY and worldZ are
        // world coordinates.
        val mvp = FloatArray(16)
        Matrix.multiplyMM(mvp, 0, projMatrix, 0, viewMatrix, 0)

        // 3 floats × 4 bytes; the buffer is direct and in native byte order because GL reads this
        // client memory as is.
        val buf = ByteBuffer.allocateDirect(3 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
        // Rewinds to 0 after the puts so GL reads from the first float.
        buf.put(worldX); buf.put(worldY); buf.put(worldZ); buf.position(0)

        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0)
        GLES20.glUniform4f(colHandle, colorR, colorG, colorB, colorA)
        GLES20.glUniform1f(sizeHandle, pointSize)

        // Blending is required for the faded edge produced by the fragment shader to show.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        GLES20.glEnableVertexAttribArray(posHandle)
        // No vertex buffer object is bound here; the pointer refers to buf, tightly packed with
        // stride 0.
        GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 0, buf)
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1)

        // Pulso exterior más suave para muros
        if (isOnWall) {
            // Example: with pointSize 30 and colorA 1 the halo is 54 pixels wide at alpha 0.4,
            // drawn after the core so it blends over it.
            GLES20.glUniform4f(colHandle, colorR, colorG, colorB, colorA * 0.4f)
            GLES20.glUniform1f(sizeHandle, pointSize * 1.8f)
            val b2 = ByteBuffer.allocateDirect(3 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer()
            b2.put(worldX); b2.put(worldY); b2.put(worldZ); b2.position(0)
            GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 0, b2)
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1)
        }

        // Blending is switched off on exit whatever its earlier state, so later passes start
        // without it.
        GLES20.glDisableVertexAttribArray(posHandle)
        GLES20.glDisable(GLES20.GL_BLEND)
    }
}
