/*
 * Draws a textured, semi-transparent floor polygon in world space with OpenGL ES 2.0.
 * createOnGlThread compiles the shaders and caches their locations. loadAllTextures or
 * setCustomAlbedoTexture then sets the texturesLoaded flag, and drawFloor draws nothing until that
 * flag is set. On each draw the corner points are flattened to one height and triangulated by ear
 * clipping on the X/Z plane. Each vertex gets UVs rotated so the texture runs along the longest
 * edge, measured from the average of the corners. Vertex and UV data go into new direct buffers on
 * every call, so no geometry is kept between frames.
 */
package com.syrotor.app.ar.rendering

import android.content.Context
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Renderizador de pisos con textura.
 * Soporta mapas de albedo y normal.
 */
class FloorRenderer {
    /**
     * Program name; 0 means not yet created, and createOnGlThread uses that to skip rebuilding.
     */
    private var program = 0
    private var posHandle = 0
    private var texCoordHandle = 0
    private var colHandle = 0
    private var mvpHandle = 0
    private var textureUniform = 0
    private var normalMapUniform = 0
    
    /**
     * Texture names stay -1 until loaded from assets or set by a caller.
     */
    private var textureId = -1
    private var normalMapId = -1
    /**
     * Gate for drawFloor; setCustomAlbedoTexture sets it too, so a custom albedo alone enables
     * drawing with normalMapId left as it was.
     */
    private var texturesLoaded = false
    
    /**
     * Each entry is read as [x, y, z] by draw; only the first three elements are used.
     */
    private var _corners = listOf<FloatArray>()

    companion object { 
        private const val VERTEX_SHADER = """
            uniform mat4 u_MVP;
            attribute vec4 a_Position;
            attribute vec2 a_TexCoord;
            varying vec2 v_TexCoord;
            varying vec3 v_WorldPosition;
            
            void main() {
                v_WorldPosition = a_Position.xyz;
                v_TexCoord = a_TexCoord;
                gl_Position = u_MVP * a_Position;
            }
        """

        // The output is the albedo sample multiplied component-wise by u_Color, so u_Color's alpha
        // becomes the floor's transparency once drawFloor enables blending.
        private const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform vec4 u_Color;
            uniform sampler2D u_Texture;
            uniform sampler2D u_NormalMap;
            varying vec2 v_TexCoord;
            varying vec3 v_WorldPosition;
            
            void main() {
                vec4 texColor = texture2D(u_Texture, v_TexCoord);
                vec3 normal = texture2D(u_NormalMap, v_TexCoord).rgb;
                vec4 finalColor = texColor * u_Color;
                
                // Iluminación básica simple
                float lighting = 1.0; 
                finalColor.rgb *= lighting;
                
                gl_FragColor = finalColor;
            }
        """
    }

    /**
     * Must run on the GL thread with a current context; a second call returns at once because
     * program is non-zero.
     */
    fun createOnGlThread(context: Context) {
        if (program != 0) return

        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER)
        val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)

        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)

        // Locations are looked up once here and reused by every drawFloor call.
        posHandle = GLES20.glGetAttribLocation(program, "a_Position")
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_TexCoord")
        colHandle = GLES20.glGetUniformLocation(program, "u_Color")
        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVP")
        textureUniform = GLES20.glGetUniformLocation(program, "u_Texture")
        normalMapUniform = GLES20.glGetUniformLocation(program, "u_NormalMap")
    }

    /**
     * Carga el mapa de albedo (color) y normal desde assets.
     */
    fun loadAllTextures(context: Context, diffusePath: String, normalPath: String) {
        // Only the first call loads anything; later calls with other paths, or calls after
        // setCustomAlbedoTexture, return early.
        if (texturesLoaded) return
        textureId = loadTextureFromAssets(context, diffusePath)
        normalMapId = loadTextureFromAssets(context, normalPath)
        texturesLoaded = true
    }

    /**
     * Establece una textura de albedo personalizada para el piso.
     */
    fun setCustomAlbedoTexture(texId: Int) {
        // Replaces the texture bound to unit 0 in drawFloor and unlocks drawing.
        textureId = texId
        texturesLoaded = true
    }

    /**
     * Establece solo el mapa de normales personalizado.
     */
    fun setCustomNormalMap(texId: Int) {
        // Leaves texturesLoaded untouched, so this alone does not enable drawing.
        normalMapId = texId
    }

    /**
     * Carga una textura individual desde el directorio assets.
     */
    private fun loadTextureFromAssets(context: Context, filePath: String): Int {
        val textureIds = IntArray(1)
        // The name is generated before the try, so it is returned even when the asset can't be
        // opened or decoded, and that texture then has no image data.
        GLES20.glGenTextures(1, textureIds, 0)
        try {
            val inputStream = context.assets.open(filePath)
            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0])
            // REPEAT wrap tiles the image, since UVs are distances from the polygon's center and
            // often fall outside 0..1 or below zero.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT)
            // A mipmapped minification filter needs the mipmap chain built after the upload below.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
            // The pixels are already uploaded to GL, so the bitmap is released.
            bitmap.recycle()
        } catch (e: Exception) {
            // Fallback si no puede leer la textura
        }
        return textureIds[0]
    }

    fun setCornerPoints(corners: List<FloatArray>) { _corners = corners }

    /**
     * Draws the stored corners as a light blue floor with alpha 0.22; fewer than three corners
     * draw nothing.
     */
    fun draw(viewMatrix: FloatArray, projMatrix: FloatArray) {
        if (_corners.size < 3) return
        val worldCorners = _corners.map { Triple(it[0], it[1], it[2]) }
        drawFloor(viewMatrix, projMatrix, worldCorners, colorR = 0.2f, colorG = 0.6f, colorB = 1.0f, colorA = 0.22f)
    }

    fun drawFloor(viewMatrix: FloatArray, projMatrix: FloatArray, points: List<Triple<Float, Float, Float>>, colorR: Float = 1.0f, colorG: Float = 1.0f, colorB: Float = 1.0f, colorA: Float = 1.0f) {
        // Also exits while no texture has been loaded or set.
        if (points.size < 3 || !texturesLoaded) return
        
        // Every Y is replaced by the first point's Y, so the polygon lies flat; corners at y -1.02
        // and -0.98 are both drawn at -1.02.
        val flattenedCorners = points.map { Triple(it.first, points[0].second, it.third) }
        val signedArea = calculateSignedArea(flattenedCorners)
        // The UV origin is the plain average of the vertices, not the area centroid.
        val centerX = flattenedCorners.map { it.first }.average().toFloat()
        val centerZ = flattenedCorners.map { it.third }.average().toFloat()

        val angle = findLongestEdgeAngle(flattenedCorners)
        val (vertices, uvCoords) = triangulatePolygonEarClipping(flattenedCorners, centerX, centerZ, angle, signedArea)
        
        // Empty when no ear was found on the first pass, such as for collinear points.
        if (vertices.isEmpty()) return

        val mvpMatrix = FloatArray(16)
        // MVP = proj × view with no model matrix, because the points are already in world
        // coordinates.
        Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, viewMatrix, 0)

        val vBuf = toBuffer(vertices.toFloatArray())
        val tBuf = toBuffer(uvCoords.toFloatArray())

        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0)
        
        // Multiplicadores de color
        GLES20.glUniform4f(colHandle, colorR, colorG, colorB, colorA)
        
        // Vincular textura Albedo Unit 0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(textureUniform, 0)

        // Vincular mapa de normales Unit 1
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, normalMapId)
        GLES20.glUniform1i(normalMapUniform, 1)
        
        // Alpha blending lets the low colorA show what lies behind the floor.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        
        GLES20.glEnableVertexAttribArray(posHandle)
        GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 0, vBuf)
        
        GLES20.glEnableVertexAttribArray(texCoordHandle)
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, tBuf)
        
        // Culling is off while drawing, so the triangles show whatever their winding or the side
        // they are seen from. Culling is then re-enabled and blending disabled, whatever state
        // they had before.
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        // Each ear adds three vertices of three floats each, so floats / 3 gives the vertex count.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertices.size / 3)
        GLES20.glEnable(GLES20.GL_CULL_FACE)
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisableVertexAttribArray(posHandle)
        GLES20.glDisableVertexAttribArray(texCoordHandle)
    }

    /**
     * Computes area/2 from the sum of (x2−x1)(z2+z1) over the X/Z edges. With x to the right and z
     * up, the square (0,0),(1,0),(1,1),(0,1) gives −1, and the reverse order gives +1, which is
     * treated as clockwise.
     */
    private fun calculateSignedArea(corners: List<Triple<Float, Float, Float>>): Float {
        var area = 0f
        for (i in corners.indices) {
            val p1 = corners[i]
            val p2 = corners[(i + 1) % corners.size]
            area += (p2.first - p1.first) * (p2.third + p1.third)
        }
        return area / 2.0f
    }

    /**
     * Returns atan2(dz, dx) in radians for the longest X/Z edge, including the closing edge.
     * Strict > keeps the earlier edge on ties, and all zero-length edges give 0.
     */
    private fun findLongestEdgeAngle(corners: List<Triple<Float, Float, Float>>): Float {
        if (corners.size < 2) return 0f
        var maxLength = 0f
        var refAngle = 0f
        for (i in corners.indices) {
            val p1 = corners[i]
            val p2 = corners[(i + 1) % corners.size]
            val dx = p2.first - p1.first
            val dz = p2.third - p1.third
            val length = kotlin.math.sqrt((dx * dx + dz * dz).toDouble()).toFloat()
            if (length > maxLength) {
                maxLength = length
                refAngle = atan2(dz, dx)
            }
        }
        return refAngle
    }

    private fun triangulatePolygonEarClipping(corners: List<Triple<Float, Float, Float>>, centerX: Float, centerZ: Float, refAngle: Float, signedArea: Float): Pair<List<Float>, List<Float>> {
        if (corners.size < 3) return Pair(emptyList(), emptyList())
        val vertices = mutableListOf<Float>()
        val uvCoords = mutableListOf<Float>()
        // Rotating by −refAngle puts the longest edge on the U axis. For an edge along +Z (angle
        // π/2), a point one unit along it maps to (1, 0).
        val cosA = cos(-refAngle)
        val sinA = sin(-refAngle)
        val texScale = 1.0f // Una textura por metro

        // Follows calculateSignedArea's sign convention, where positive means clockwise.
        val isClockwise = signedArea > 0
        val indexList = corners.indices.toMutableList()
        var iterations = 0
        // A simple polygon needs n−2 ears, below the 3n cap. The loop also stops when a full pass
        // finds no ear, which can leave part of the polygon untriangulated.
        val maxIter = corners.size * 3
        
        while (indexList.size >= 3 && iterations < maxIter) {
            var earFound = false
            for (i in indexList.indices) {
                // Neighbours come from the remaining ring, not the original order, and wrap around
                // its ends.
                val prevIdx = indexList[(i - 1 + indexList.size) % indexList.size]
                val currIdx = indexList[i]
                val nextIdx = indexList[(i + 1) % indexList.size]
                
                val p1 = corners[prevIdx]
                val p2 = corners[currIdx]
                val p3 = corners[nextIdx]
                
                if (isEar(corners, indexList, prevIdx, currIdx, nextIdx, isClockwise)) {
                    val triangleCorners = listOf(p1, p2, p3)
                    // Añadir geometría
                    triangleCorners.forEach { p ->
                        vertices.addAll(listOf(p.first, p.second, p.third))
                    }
                    // Añadir UVs rotadas
                    triangleCorners.forEach { p ->
                        val dx = p.first - centerX
                        val dz = p.third - centerZ
                        val tx = (dx * cosA - dz * sinA) * texScale
                        val ty = (dx * sinA + dz * cosA) * texScale
                        uvCoords.addAll(listOf(tx, ty))
                    }
                    // Clipping the ear tip shrinks the ring; the break restarts the search from
                    // index 0.
                    indexList.removeAt(i)
                    earFound = true
                    iterations++
                    break
                }
            }
            if (!earFound) break
        }
        return Pair(vertices, uvCoords)
    }

    private fun isEar(corners: List<Triple<Float, Float, Float>>, indexList: List<Int>, prevIdx: Int, currIdx: Int, nextIdx: Int, isClockwise: Boolean): Boolean {
        val p1 = corners[prevIdx]; val p2 = corners[currIdx]; val p3 = corners[nextIdx]
        // This is the X/Z cross product of (p2−p1) and (p3−p1); its sign gives the turn direction
        // at p2.
        val cross = (p2.first - p1.first) * (p3.third - p1.third) - (p3.first - p1.first) * (p2.third - p1.third)
        // A convex corner on a clockwise polygon has a negative cross product, and on a
        // counter-clockwise one a positive cross. The 0.0001 margin rejects near-collinear
        // corners.
        if (isClockwise) { if (cross >= -0.0001f) return false } else { if (cross <= 0.0001f) return false }
        for (idx in indexList) {
            if (idx != prevIdx && idx != currIdx && idx != nextIdx) {
                // Points on an edge also count as inside, so a vertex touching the candidate
                // triangle, or a duplicate of a corner, blocks the ear.
                if (isPointInTriangle(corners[idx], p1, p2, p3)) return false
            }
        }
        return true
    }

    /**
     * The point is inside or on an edge when the three edge tests don't have mixed signs; zeros
     * count as neither sign.
     */
    private fun isPointInTriangle(p: Triple<Float, Float, Float>, v1: Triple<Float, Float, Float>, v2: Triple<Float, Float, Float>, v3: Triple<Float, Float, Float>): Boolean {
        val d1 = sign(p, v1, v2); val d2 = sign(p, v2, v3); val d3 = sign(p, v3, v1)
        val hasNeg = (d1 < 0f) || (d2 < 0f) || (d3 < 0f); val hasPos = (d1 > 0f) || (d2 > 0f) || (d3 > 0f)
        return !(hasNeg && hasPos)
    }

    private fun sign(p1: Triple<Float, Float, Float>, p2: Triple<Float, Float, Float>, p3: Triple<Float, Float, Float>): Float {
        // 2D cross product on X and Z; Y is ignored.
        return (p1.first - p3.first) * (p2.third - p3.third) - (p2.first - p3.first) * (p1.third - p3.third)
    }

    private fun loadShader(type: Int, shaderCode: String): Int {
        return GLES20.glCreateShader(type).also { shader ->
            GLES20.glShaderSource(shader, shaderCode)
            GLES20.glCompileShader(shader)
        }
    }

    /**
     * Uses four bytes per float in native order; the position is reset to 0 so GL reads from the
     * first float.
     */
    private fun toBuffer(arr: FloatArray): FloatBuffer {
        return ByteBuffer.allocateDirect(arr.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(arr); position(0)
        }
    }
}
