/*
 * Draws world-space lines with a single flat-color shader. setPoints stores a polyline that draw
 * renders as a strip each frame, and drawLine draws one segment with its own color and width.
 * createOnGlThread must run first on the GL thread to build the program through ShaderUtil and
 * cache its locations.
 */
package com.syrotor.app.ar.rendering

import android.content.Context
import android.opengl.GLES20
import android.opengl.Matrix

class LineRenderer {
    private var program    = 0
    private var mvpHandle  = 0
    private var posHandle  = 0
    private var colHandle  = 0
    /**
     * Vertex count for draw, kept with _vertBuf by setPoints.
     */
    private var _pointCount = 0
    private var _points: List<FloatArray> = emptyList()
    /**
     * Empty until setPoints runs; draw does not read it while _pointCount is below 2.
     */
    private var _vertBuf: java.nio.FloatBuffer = java.nio.ByteBuffer.allocateDirect(0).asFloatBuffer()
    private val VERT = "\nuniform mat4 u_MVP;\nattribute vec4 a_Position;\nvoid main() { gl_Position = u_MVP * a_Position; }"
    private val FRAG = "\nprecision mediump float;\nuniform vec4 u_Color;\nvoid main() { gl_FragColor = u_Color; }"

    fun createOnGlThread(context: Context) {
        program   = ShaderUtil.createProgram(VERT, FRAG)
        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVP")
        posHandle = GLES20.glGetAttribLocation(program, "a_Position")
        colHandle = GLES20.glGetUniformLocation(program, "u_Color")
    }

    /**
     * Packs the first three components of each point into a new native-order buffer, 12 bytes per
     * point; 5 points take 60 bytes.
     */
    fun setPoints(pts: List<FloatArray>) {
        _pointCount = pts.size
        val buf = java.nio.ByteBuffer
            .allocateDirect(pts.size * 3 * 4)
            .order(java.nio.ByteOrder.nativeOrder())
            .asFloatBuffer()
        for (p in pts) { buf.put(p[0]); buf.put(p[1]); buf.put(p[2]) }
        // Rewound so glVertexAttribPointer reads from the first vertex.
        buf.position(0)
        _vertBuf = buf
        _points  = pts
    }

    fun draw(viewMatrix: FloatArray, projMatrix: FloatArray) {
        // A line strip needs at least two vertices.
        if (_pointCount < 2) return
        val mvp = FloatArray(16)
        Matrix.multiplyMM(mvp, 0, projMatrix, 0, viewMatrix, 0)
        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0)
        // Fixed opaque color; blending is not enabled here.
        GLES20.glUniform4f(colHandle, 0f, 0.7f, 1.0f, 1.0f)
        GLES20.glEnableVertexAttribArray(posHandle)
        GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 0, _vertBuf)
        // Widths above the implementation's supported range are clamped by GL.
        GLES20.glLineWidth(4f)
        // The strip joins consecutive points and does not close back to the first.
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, _pointCount)
        GLES20.glDisableVertexAttribArray(posHandle)
    }
    fun drawLine(
        viewMatrix: FloatArray, projMatrix: FloatArray,
        x1: Float, y1: Float, z1: Float,
        x2: Float, y2: Float, z2: Float,
        colorR: Float = 0f, colorG: Float = 1f, colorB: Float = 0f, colorA: Float = 1f,
        lineWidth: Float = 4f
    ) {
        // A new direct buffer is built on every call; nothing is cached between segments.
        val verts = floatArrayOf(x1, y1, z1, x2, y2, z2)
        val buf = java.nio.ByteBuffer
            .allocateDirect(verts.size * 4)
            .order(java.nio.ByteOrder.nativeOrder())
            .asFloatBuffer()
        buf.put(verts); buf.position(0)

        val mvp = FloatArray(16)
        Matrix.multiplyMM(mvp, 0, projMatrix, 0, viewMatrix, 0)
        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0)
        GLES20.glUniform4f(colHandle, colorR, colorG, colorB, colorA)
        // Blending makes colorA below 1 translucent. It is disabled afterwards whatever its
        // earlier state was.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glEnableVertexAttribArray(posHandle)
        GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 0, buf)
        GLES20.glLineWidth(lineWidth)
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, 2)
        GLES20.glDisableVertexAttribArray(posHandle)
        GLES20.glDisable(GLES20.GL_BLEND)
    }
}
