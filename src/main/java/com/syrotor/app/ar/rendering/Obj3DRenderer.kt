/*
 * Draws one loaded mesh with an OpenGL ES 2.0 shader, either at an ARCore anchor's pose or at a
 * given world position with a y rotation, stretched per axis so its model-space bounding box fills
 * the requested width, height and depth. Calls must come in order: createOnGlThread builds the
 * program and looks up the shader locations, loadModel fills the vertex buffers and the bounding
 * box, loadTexturesFromBitmaps can add an albedo texture, and then draw or drawAtPosition runs
 * each frame. All of these share the handles, buffers, extents and texture id kept as fields.
 * getBoundingBoxCorners gives eight world-space corners of the target box at an anchor.
 */
package com.syrotor.app.ar.rendering

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import com.google.ar.core.Anchor
import com.google.ar.core.TrackingState
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer

/**
 * Renders an ObjModel in AR, either at an anchor or at a world position,
 * scaled from its bounding box to target dimensions. Only the albedo texture
 * is used; the model is lit with a simple diffuse term.
 */
class Obj3DRenderer {

    /**
     * Stays 0 until createOnGlThread runs, and both draw methods return early while it is 0.
     */
    private var program = 0
    /**
     * Shader locations are looked up once in createOnGlThread and reused on every draw call.
     */
    private var mvpHandle = 0
    private var modelHandle = 0
    private var posHandle = 0
    private var norHandle = 0
    private var texHandle = 0
    private var albedoUniform = 0
    private var hasAlbedoUniform = 0
    private var colorUniform = 0
    private var lightDirUniform = 0

    /**
     * Direct buffers in native byte order, filled by loadModel; glVertexAttribPointer and
     * glDrawElements read straight from them, so they must outlive each draw call.
     */
    private var vertexBuf: FloatBuffer? = null
    private var normalBuf: FloatBuffer? = null
    private var texBuf: FloatBuffer? = null
    private var indexBuf: IntBuffer? = null
    /**
     * This counts indices, not triangles: 36 indices draw 12 triangles. While it is 0, draw,
     * drawAtPosition and getBoundingBoxCorners all return early.
     */
    private var indexCount = 0

    /**
     * Model-space extents set by loadModel. They stay 0 when the model has fewer than three
     * floats, and the scale step then clamps each size to 0.001.
     */
    private var minX = 0f; private var maxX = 0f
    private var minY = 0f; private var maxY = 0f
    private var minZ = 0f; private var maxZ = 0f

    /**
     * When hasAlbedo is set, the shader samples this texture; otherwise it uses the flat u_Color.
     */
    private var albedoTexId = 0
    private var hasAlbedo = false

    // ── Vertex Shader ───────────────────────────────────────────────
    private val VERT = """
uniform mat4 u_MVP;
uniform mat4 u_Model;
attribute vec3 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TexCoord;
varying vec3 v_Normal;
varying vec2 v_TexCoord;
varying vec3 v_WorldPos;
void main() {
    vec4 worldPos = u_Model * vec4(a_Position, 1.0);
    v_WorldPos  = worldPos.xyz;
    v_Normal    = mat3(u_Model) * a_Normal;
    v_TexCoord  = a_TexCoord;
    gl_Position = u_MVP * vec4(a_Position, 1.0);
}"""

    // ── Fragment Shader ──────────────────────────────────────────────
    private val FRAG = """
precision mediump float;
uniform sampler2D u_AlbedoTexture;
uniform int u_HasAlbedo;
uniform vec4 u_Color;
uniform vec3 u_LightDir;
varying vec3 v_Normal;
varying vec2 v_TexCoord;
varying vec3 v_WorldPos;
void main() {
    vec3 norm = normalize(v_Normal);
    float diff = max(dot(norm, normalize(u_LightDir)), 0.0) * 0.7 + 0.3;
    vec4 baseColor = u_HasAlbedo == 1
        ? texture2D(u_AlbedoTexture, v_TexCoord)
        : u_Color;
    gl_FragColor = vec4(baseColor.rgb * diff, baseColor.a);
}"""

    // ── GL Thread Init ───────────────────────────────────────────────
    fun createOnGlThread(context: Context) {
        // Every GLES20 call here works on the current GL context, so this must run on the thread
        // that owns it, before any draw.
        program = ShaderUtil.createProgram(VERT, FRAG)
        mvpHandle        = GLES20.glGetUniformLocation(program, "u_MVP")
        modelHandle      = GLES20.glGetUniformLocation(program, "u_Model")
        posHandle        = GLES20.glGetAttribLocation(program, "a_Position")
        norHandle        = GLES20.glGetAttribLocation(program, "a_Normal")
        texHandle        = GLES20.glGetAttribLocation(program, "a_TexCoord")
        albedoUniform    = GLES20.glGetUniformLocation(program, "u_AlbedoTexture")
        hasAlbedoUniform = GLES20.glGetUniformLocation(program, "u_HasAlbedo")
        colorUniform     = GLES20.glGetUniformLocation(program, "u_Color")
        lightDirUniform  = GLES20.glGetUniformLocation(program, "u_LightDir")
    }

    fun loadModel(model: ObjModel) {
        val vertices = model.vertices
        // Each call replaces all four buffers and the index count, so only the last model loaded
        // gets drawn.
        vertexBuf = toFloatBuffer(vertices)
        normalBuf = toFloatBuffer(model.normals)
        texBuf = toFloatBuffer(model.texCoords)
        indexBuf = toIntBuffer(model.indices)
        indexCount = model.indices.size

        // Compute bounding box extents only
        if (vertices.size >= 3) {
            minX = vertices[0]; maxX = minX
            minY = vertices[1]; maxY = minY
            minZ = vertices[2]; maxZ = minZ
            var i = 0
            // The bound size - 2 keeps i + 2 in range. With 8 floats, i takes the values 0 and 3
            // and stops at 6, so the last two floats are skipped.
            while (i < vertices.size - 2) {
                val x = vertices[i]; val y = vertices[i + 1]; val z = vertices[i + 2]
                minX = minOf(minX, x); maxX = maxOf(maxX, x)
                minY = minOf(minY, y); maxY = maxOf(maxY, y)
                minZ = minOf(minZ, z); maxZ = maxOf(maxZ, z)
                i += 3
            }
        }
    }

    fun loadTexturesFromBitmaps(
        albedo: Bitmap?,
        normal: Bitmap? = null,
        ao: Bitmap? = null,
        roughness: Bitmap? = null,
        metallic: Bitmap? = null,
        height: Bitmap? = null
    ) {
        if (albedo != null) {
            val ids = IntArray(1)
            // Makes a new texture name and binds it, so the filter settings and the upload below
            // apply to this texture.
            GLES20.glGenTextures(1, ids, 0)
            albedoTexId = ids[0]
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, albedoTexId)
            // LINEAR minification needs no mipmaps, so the texture is complete with level 0 alone.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            // GLUtils picks the GL format and type from the bitmap and uploads it as mip level 0.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, albedo, 0)
            hasAlbedo = true
        }
    }

    fun draw(
        viewMatrix: FloatArray,
        projMatrix: FloatArray,
        anchor: Anchor,
        targetWidth: Float = 0.5f,
        targetHeight: Float = 1.0f,
        targetDepth: Float = 0.5f,
        colorR: Float = 1.0f,
        colorG: Float = 1.0f,
        colorB: Float = 1.0f,
        isWallObject: Boolean = false,
        wallNormal: Triple<Float, Float, Float>? = null
    ) {
        if (program == 0 || indexCount == 0) return
        // Nothing is drawn while the anchor is paused or stopped, so an old pose is never shown.
        if (anchor.trackingState != TrackingState.TRACKING) return

        // Calculate scale from bounding box to target dimensions
        val dims = floatArrayOf(maxX - minX, maxY - minY, maxZ - minZ)
        // The clamp avoids dividing by zero for a flat model. A mesh with no y extent and
        // targetHeight 1.0 gets scaleY = 1000.
        for (i in dims.indices) if (dims[i] < 0.001f) dims[i] = 0.001f
        // Each axis scales on its own, so the model's proportions can change. A model 2.0 wide
        // with targetWidth 0.5 gets scaleX = 0.25.
        val scaleX = targetWidth / dims[0]
        val scaleY = targetHeight / dims[1]
        val scaleZ = targetDepth / dims[2]

        // Use anchor pose directly
        val model = FloatArray(16)
        anchor.pose.toMatrix(model, 0)

        // Apply scale to the model's coordinate space
        val scaleMatrix = FloatArray(16)
        Matrix.setIdentityM(scaleMatrix, 0)
        Matrix.scaleM(scaleMatrix, 0, scaleX, scaleY, scaleZ)

        // Combine: model * scale
        val modelMatrix = FloatArray(16)
        // Because the pose is on the left, vertices are scaled in model space first and then
        // rotated and moved by the pose. The reverse order would stretch the anchor's translation
        // as well.
        Matrix.multiplyMM(modelMatrix, 0, model, 0, scaleMatrix, 0)

        // The result is MVP = projection × view × model. The model matrix is also sent on its own
        // so the shader can turn normals into world space.
        val mv = FloatArray(16); Matrix.multiplyMM(mv, 0, viewMatrix, 0, modelMatrix, 0)
        val mvp = FloatArray(16); Matrix.multiplyMM(mvp, 0, projMatrix, 0, mv, 0)

        GLES20.glUseProgram(program)
        // Depth testing stays on after the draw, but blending is turned off again at the end.
        // Blending uses the texture's alpha.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0)
        GLES20.glUniformMatrix4fv(modelHandle, 1, false, modelMatrix, 0)
        // The light direction is fixed in world space and normalized in the shader. Diffuse light
        // is weighted 0.7 on top of 0.3 ambient, so faces turned away from the light still show at
        // 30% brightness.
        GLES20.glUniform3f(lightDirUniform, 0.5f, 1.0f, 0.5f)
        // This colour only shows when there is no albedo texture, and its alpha is always 1, so
        // untextured models draw opaque.
        GLES20.glUniform4f(colorUniform, colorR, colorG, colorB, 1f)

        if (hasAlbedo) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, albedoTexId)
            // Sampler unit 0 matches the GL_TEXTURE0 unit made active above.
            GLES20.glUniform1i(albedoUniform, 0)
            GLES20.glUniform1i(hasAlbedoUniform, 1)
        } else {
            GLES20.glUniform1i(hasAlbedoUniform, 0)
        }

        // A stride of 0 means tightly packed data: 3 floats per position and normal, 2 per texture
        // coordinate.
        vertexBuf?.let { buf ->
            GLES20.glEnableVertexAttribArray(posHandle)
            GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 0, buf)
        }
        normalBuf?.let { buf ->
            GLES20.glEnableVertexAttribArray(norHandle)
            GLES20.glVertexAttribPointer(norHandle, 3, GLES20.GL_FLOAT, false, 0, buf)
        }
        texBuf?.let { buf ->
            GLES20.glEnableVertexAttribArray(texHandle)
            GLES20.glVertexAttribPointer(texHandle, 2, GLES20.GL_FLOAT, false, 0, buf)
        }

        indexBuf?.let { buf ->
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_INT, buf)
        }

        // The arrays are disabled after drawing so other renderers using the same context don't
        // inherit them.
        GLES20.glDisableVertexAttribArray(posHandle)
        GLES20.glDisableVertexAttribArray(norHandle)
        GLES20.glDisableVertexAttribArray(texHandle)
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /**
     * The corners sit in the anchor's local frame, centred on its origin in x and z and rising
     * from it in y. They come from the target sizes, not from the model's extents, and are then
     * moved by the pose.
     */
    fun getBoundingBoxCorners(anchor: Anchor, targetWidth: Float, targetHeight: Float, targetDepth: Float, isWallObject: Boolean = false, wallNormal: Triple<Float, Float, Float>? = null): List<FloatArray> {
        // Returns nothing until a model is loaded. Otherwise it returns eight world-space points:
        // the four corners at y = 0 first, then the four at y = targetHeight, the drawn model's
        // full height.
        if (indexCount == 0) return emptyList()

        val halfW = targetWidth / 2f
        val halfD = targetDepth / 2f

        val cornersLocal = listOf(
            floatArrayOf(-halfW, 0f, -halfD), floatArrayOf(halfW, 0f, -halfD),
            floatArrayOf(halfW, 0f, halfD), floatArrayOf(-halfW, 0f, halfD),
            floatArrayOf(-halfW, targetHeight, -halfD), floatArrayOf(halfW, targetHeight, -halfD),
            floatArrayOf(halfW, targetHeight, halfD), floatArrayOf(-halfW, targetHeight, halfD)
        )

        val anchorMatrix = FloatArray(16)
        anchor.pose.toMatrix(anchorMatrix, 0)

        // A w of 1 lets the pose's translation apply. The result's w stays 1 for a rigid pose, so
        // it is dropped.
        return cornersLocal.map { corner ->
            val p = FloatArray(4)
            Matrix.multiplyMV(p, 0, anchorMatrix, 0, floatArrayOf(corner[0], corner[1], corner[2], 1f), 0)
            floatArrayOf(p[0], p[1], p[2])
        }
    }

    fun drawAtPosition(
        viewMatrix: FloatArray,
        projMatrix: FloatArray,
        x: Float,
        y: Float,
        z: Float,
        rotationY: Float = 0f,
        targetWidth: Float = 0.5f,
        targetHeight: Float = 1.0f,
        targetDepth: Float = 0.5f,
        colorR: Float = 1.0f,
        colorG: Float = 1.0f,
        colorB: Float = 1.0f
    ) {
        // There is no anchor here, so there is no tracking check; only the program and the model
        // are required.
        if (program == 0 || indexCount == 0) return

        // Calculate scale from bounding box to target dimensions
        val dims = floatArrayOf(maxX - minX, maxY - minY, maxZ - minZ)
        for (i in dims.indices) if (dims[i] < 0.001f) dims[i] = 0.001f
        val scaleX = targetWidth / dims[0]
        val scaleY = targetHeight / dims[1]
        val scaleZ = targetDepth / dims[2]

        // Create model matrix directly: translation, rotation around Y, then scale
        // Translation positions the object in world space
        // Scale sizes it to match target dimensions
        val modelMatrix = FloatArray(16)
        Matrix.setIdentityM(modelMatrix, 0)
        // Each call multiplies on the right, giving T × R × S. A vertex is scaled first, then
        // turned rotationY degrees about +y, then moved to (x, y, z).
        Matrix.translateM(modelMatrix, 0, x, y, z)
        Matrix.rotateM(modelMatrix, 0, rotationY, 0f, 1f, 0f)
        Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, scaleZ)

        val mv = FloatArray(16); Matrix.multiplyMM(mv, 0, viewMatrix, 0, modelMatrix, 0)
        val mvp = FloatArray(16); Matrix.multiplyMM(mvp, 0, projMatrix, 0, mv, 0)

        GLES20.glUseProgram(program)
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0)
        GLES20.glUniformMatrix4fv(modelHandle, 1, false, modelMatrix, 0)
        GLES20.glUniform3f(lightDirUniform, 0.5f, 1.0f, 0.5f)
        GLES20.glUniform4f(colorUniform, colorR, colorG, colorB, 1f)

        if (hasAlbedo) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, albedoTexId)
            GLES20.glUniform1i(albedoUniform, 0)
            GLES20.glUniform1i(hasAlbedoUniform, 1)
        } else {
            GLES20.glUniform1i(hasAlbedoUniform, 0)
        }

        vertexBuf?.let { buf ->
            GLES20.glEnableVertexAttribArray(posHandle)
            GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 0, buf)
        }
        normalBuf?.let { buf ->
            GLES20.glEnableVertexAttribArray(norHandle)
            GLES20.glVertexAttribPointer(norHandle, 3, GLES20.GL_FLOAT, false, 0, buf)
        }
        texBuf?.let { buf ->
            GLES20.glEnableVertexAttribArray(texHandle)
            GLES20.glVertexAttribPointer(texHandle, 2, GLES20.GL_FLOAT, false, 0, buf)
        }

        indexBuf?.let { buf ->
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_INT, buf)
        }

        GLES20.glDisableVertexAttribArray(posHandle)
        GLES20.glDisableVertexAttribArray(norHandle)
        GLES20.glDisableVertexAttribArray(texHandle)
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /**
     * Each float takes 4 bytes, and GL needs native byte order. The position is reset to 0 so GL
     * reads from the first element.
     */
    private fun toFloatBuffer(arr: FloatArray): FloatBuffer = ByteBuffer.allocateDirect(arr.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().also { it.put(arr); it.position(0) }
    /**
     * Same layout for indices, which are 4-byte ints to match GL_UNSIGNED_INT in glDrawElements.
     */
    private fun toIntBuffer(arr: IntArray): IntBuffer = ByteBuffer.allocateDirect(arr.size * 4).order(ByteOrder.nativeOrder()).asIntBuffer().also { it.put(arr); it.position(0) }
}
