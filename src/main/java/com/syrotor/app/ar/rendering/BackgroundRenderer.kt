/*
 * Draws the live camera image as a full-screen quad behind everything else. createOnGlThread must
 * run first on the GL thread: it creates the external OES texture and compiles the shader program.
 * After that, draw runs once per frame. It refreshes the texture coordinates from the ARCore Frame
 * only when the display geometry changes, then draws the quad with depth testing and depth writes
 * switched off and restores both afterwards. The vertex buffers are direct, native-order float
 * buffers built once when the object is created.
 */
package com.syrotor.app.ar.rendering

import android.content.Context
import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.google.ar.core.Frame
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Dibuja la imagen de la cámara a pantalla completa. ARCore escribe cada imagen en la textura
 * externa [textureId] (session.setCameraTextureName).
 */
class BackgroundRenderer {

    /**
     * Holds -1 until createOnGlThread stores the generated texture name, and only this class can
     * change it.
     */
    var textureId = -1
        private set

    /**
     * The program and both attribute handles stay 0 until createOnGlThread sets them, and draw
     * uses them as they are.
     */
    private var program        = 0
    private var positionHandle = 0
    private var texCoordHandle = 0

    // Cuadrado a pantalla completa (TRIANGLE_STRIP) y sus coordenadas de textura
    private val quadCoords = toBuffer(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
    /**
     * Each (u, v) pair belongs to the vertex at the same index in quadCoords, with v flipped, so
     * the bottom-left corner (-1, -1) samples (0, 1).
     */
    private val quadTexCoords = toBuffer(floatArrayOf(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f))
    /**
     * draw always samples from this buffer and never from quadTexCoords, and it holds eight zeros
     * until transformDisplayUvCoords first writes to it.
     */
    private val quadTexCoordsTransformed = toBuffer(FloatArray(8))

    /**
     * Positions pass through with no matrix because quadCoords are already in clip space.
     */
    private val VERT = """
        attribute vec4 a_Position;
        attribute vec2 a_TexCoord;
        varying vec2 v_TexCoord;
        void main() {
            gl_Position = a_Position;
            v_TexCoord = a_TexCoord;
        }
    """.trimIndent()

    /**
     * The extension directive is required to declare a samplerExternalOES, whose target must match
     * the GL_TEXTURE_EXTERNAL_OES texture bound in draw.
     */
    private val FRAG = """
        #extension GL_OES_EGL_image_external : require
        precision mediump float;
        varying vec2 v_TexCoord;
        uniform samplerExternalOES u_Texture;
        void main() { gl_FragColor = texture2D(u_Texture, v_TexCoord); }
    """.trimIndent()

    fun createOnGlThread(context: Context) {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        textureId = textures[0]
        // All texture setup uses the external target, not GL_TEXTURE_2D, with edge clamping and
        // linear filtering.
        val target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES
        GLES20.glBindTexture(target, textureId)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)

        program        = ShaderUtil.createProgram(VERT, FRAG)
        // The attribute names must match those declared in VERT, or the lookup returns -1.
        positionHandle = GLES20.glGetAttribLocation(program, "a_Position")
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_TexCoord")
    }

    fun draw(frame: Frame) {
        // La imagen de la cámara se recorta al giro y tamaño de la pantalla cuando estos cambian
        if (frame.hasDisplayGeometryChanged()) {
            // The source buffer is read and never written, so every later geometry change
            // transforms from the same base coordinates.
            frame.transformDisplayUvCoords(quadTexCoords, quadTexCoordsTransformed)
        }

        // El fondo no escribe profundidad: lo que se dibuja después queda siempre delante
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glDepthMask(false)

        // u_Texture is never set, so it keeps the GLSL default of unit 0, which is why the texture
        // is bound on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glUseProgram(program)
        // Two floats per vertex with stride 0 means tightly packed (x, y) pairs, so 8 floats give
        // 4 vertices.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, quadCoords)
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, quadTexCoordsTransformed)
        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glEnableVertexAttribArray(texCoordHandle)
        // Four vertices as a triangle strip make two triangles that cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(texCoordHandle)

        // Depth writes and depth testing are restored in reverse order, so renderers that draw
        // afterwards get them enabled.
        GLES20.glDepthMask(true)
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
    }

    /**
     * Each float takes 4 bytes, so 8 floats allocate 32 bytes. Resetting the position to 0 lets GL
     * read from the start of the buffer.
     */
    private fun toBuffer(arr: FloatArray): FloatBuffer =
        ByteBuffer.allocateDirect(arr.size * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().apply { put(arr); position(0) }
}
