package com.syrotor.app.ar.rendering

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Dibuja un ObjModel suelto (sin ancla ARCore) en una posición del mundo del visor 3D, escalado
 * desde su caja envolvente a las medidas del catálogo y apoyado en el suelo. Solo usa el albedo;
 * un objeto seleccionado se tiñe de amarillo.
 */
class Obj3DRendererFreestanding {

    private var program = 0
    private var mvpHandle = 0
    private var modelHandle = 0
    private var posHandle = 0
    private var norHandle = 0
    private var texHandle = 0
    private var albedoUniform = 0
    private var hasAlbedoUniform = 0
    private var tintUniform = 0

    private var vertexBuf: FloatBuffer? = null
    private var normalBuf: FloatBuffer? = null
    private var texBuf: FloatBuffer? = null
    private var vertexCount = 0

    // Caja envolvente del modelo en su propio espacio
    private val min = FloatArray(3)
    private val max = FloatArray(3)

    private var albedoTexId = 0

    private val VERT = """
uniform mat4 u_MVP;
uniform mat4 u_Model;
attribute vec3 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TexCoord;
varying vec3 v_Normal;
varying vec2 v_TexCoord;
void main() {
    v_Normal    = (u_Model * vec4(a_Normal, 0.0)).xyz;
    v_TexCoord  = a_TexCoord;
    gl_Position = u_MVP * vec4(a_Position, 1.0);
}"""

    private val FRAG = """
precision mediump float;
uniform sampler2D u_AlbedoTexture;
uniform int u_HasAlbedo;
uniform vec4 u_Tint;
varying vec3 v_Normal;
varying vec2 v_TexCoord;
void main() {
    float diff = max(dot(normalize(v_Normal), normalize(vec3(0.5, 1.0, 0.5))), 0.0) * 0.7 + 0.3;
    vec4 base = u_HasAlbedo == 1 ? texture2D(u_AlbedoTexture, v_TexCoord) : vec4(0.8, 0.8, 0.8, 1.0);
    gl_FragColor = vec4(base.rgb * u_Tint.rgb * diff, base.a);
}"""

    fun createOnGlThread(context: Context) {
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERT))
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAG))
        GLES20.glLinkProgram(program)
        mvpHandle        = GLES20.glGetUniformLocation(program, "u_MVP")
        modelHandle      = GLES20.glGetUniformLocation(program, "u_Model")
        posHandle        = GLES20.glGetAttribLocation(program, "a_Position")
        norHandle        = GLES20.glGetAttribLocation(program, "a_Normal")
        texHandle        = GLES20.glGetAttribLocation(program, "a_TexCoord")
        albedoUniform    = GLES20.glGetUniformLocation(program, "u_AlbedoTexture")
        hasAlbedoUniform = GLES20.glGetUniformLocation(program, "u_HasAlbedo")
        tintUniform      = GLES20.glGetUniformLocation(program, "u_Tint")
    }

    fun loadModel(model: ObjModel) {
        // ObjLoader entrega triángulos sin compartir vértices, así que se dibuja con glDrawArrays.
        vertexBuf = toFloatBuffer(model.vertices)
        normalBuf = toFloatBuffer(model.normals)
        texBuf = toFloatBuffer(model.texCoords)
        vertexCount = model.vertices.size / 3
        if (vertexCount == 0) return
        for (axis in 0..2) {
            min[axis] = model.vertices[axis]
            max[axis] = model.vertices[axis]
        }
        for (i in 0 until vertexCount * 3) {
            val axis = i % 3
            min[axis] = minOf(min[axis], model.vertices[i])
            max[axis] = maxOf(max[axis], model.vertices[i])
        }
    }

    fun loadTexturesFromBitmaps(
        albedo: Bitmap?,
        normal: Bitmap?,
        ao: Bitmap?,
        roughness: Bitmap?,
        metallic: Bitmap?,
        height: Bitmap?
    ) {
        // Solo se sube el albedo; el resto de mapas no los usa este renderer.
        if (albedo == null) return
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        albedoTexId = ids[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, albedoTexId)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, albedo, 0)
    }

    fun drawAt(
        viewMatrix: FloatArray,
        projMatrix: FloatArray,
        x: Float,
        y: Float,
        z: Float,
        rotationY: Float,
        width: Float,
        height: Float,
        depth: Float,
        isSelected: Boolean
    ) {
        if (program == 0 || vertexCount == 0) return

        // Escala de la caja envolvente a las medidas; un eje plano cuenta como 1 mm.
        val size = FloatArray(3) { (max[it] - min[it]).coerceAtLeast(0.001f) }
        // La base de la caja queda centrada en (x, y, z): trasladar, girar en Y, escalar y
        // llevar el centro inferior del modelo al origen.
        val modelMatrix = FloatArray(16)
        Matrix.setIdentityM(modelMatrix, 0)
        Matrix.translateM(modelMatrix, 0, x, y, z)
        Matrix.rotateM(modelMatrix, 0, rotationY, 0f, 1f, 0f)
        Matrix.scaleM(modelMatrix, 0, width / size[0], height / size[1], depth / size[2])
        Matrix.translateM(modelMatrix, 0, -(min[0] + max[0]) / 2f, -min[1], -(min[2] + max[2]) / 2f)

        val mv = FloatArray(16); Matrix.multiplyMM(mv, 0, viewMatrix, 0, modelMatrix, 0)
        val mvp = FloatArray(16); Matrix.multiplyMM(mvp, 0, projMatrix, 0, mv, 0)

        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0)
        GLES20.glUniformMatrix4fv(modelHandle, 1, false, modelMatrix, 0)
        if (isSelected) GLES20.glUniform4f(tintUniform, 1f, 0.9f, 0.3f, 1f)
        else GLES20.glUniform4f(tintUniform, 1f, 1f, 1f, 1f)

        if (albedoTexId != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, albedoTexId)
            GLES20.glUniform1i(albedoUniform, 0)
            GLES20.glUniform1i(hasAlbedoUniform, 1)
        } else {
            GLES20.glUniform1i(hasAlbedoUniform, 0)
        }

        bindAttrib(posHandle, 3, vertexBuf)
        bindAttrib(norHandle, 3, normalBuf)
        bindAttrib(texHandle, 2, texBuf)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount)
        GLES20.glDisableVertexAttribArray(posHandle)
        GLES20.glDisableVertexAttribArray(norHandle)
        GLES20.glDisableVertexAttribArray(texHandle)
    }

    private fun bindAttrib(handle: Int, size: Int, buf: FloatBuffer?) {
        if (buf == null) return
        GLES20.glEnableVertexAttribArray(handle)
        GLES20.glVertexAttribPointer(handle, size, GLES20.GL_FLOAT, false, 0, buf)
    }

    private fun loadShader(type: Int, code: String): Int =
        GLES20.glCreateShader(type).also { GLES20.glShaderSource(it, code); GLES20.glCompileShader(it) }

    private fun toFloatBuffer(arr: FloatArray): FloatBuffer =
        ByteBuffer.allocateDirect(arr.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().also { it.put(arr); it.position(0) }
}
