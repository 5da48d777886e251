/*
 * Builds and draws wall geometry in OpenGL ES 2.0 from a list of corner points. setCornerPoints
 * stores the corners and a height, and draw() then picks a path. Until textures exist it draws
 * flat translucent quads with a small shader built on first use. After loadAllTextures or
 * setCustomAlbedoTexture it lowers all corners to their lowest Y, offsets each by a mitered normal
 * to give the wall a thickness, and draws outer, inner and top faces, plus end caps for an open
 * path. Every textured face goes through renderTrianglesWithTexture, which uses the program from
 * createOnGlThread and binds five texture units; all calls need the thread that owns the GL
 * context.
 */
package com.syrotor.app.ar.rendering

import android.content.Context
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * The program, location and texture names stored here are GL names, valid only in the GL context
 * they were created in.
 */
class WallRenderer {

    /**
     * One wall piece. The inner points are the flattened corners themselves, and the outer points
     * are those corners pushed out by the mitered offset times WALL_THICKNESS; all four share the
     * same Y.
     */
    data class WallSegment(
        val innerStart: Triple<Float, Float, Float>,
        val outerStart: Triple<Float, Float, Float>,
        val innerEnd: Triple<Float, Float, Float>,
        val outerEnd: Triple<Float, Float, Float>
    )

    /**
     * Program name from createOnGlThread; 0 means it is not built yet, which is what that method's
     * early return checks.
     */
    private var program = 0
    /**
     * Attribute and uniform locations are looked up once after linking and reused by
     * renderTrianglesWithTexture and bindAllTextures on every draw.
     */
    private var positionAttribute = 0
    private var texCoordAttribute = 0
    private var colorUniform = 0
    private var modelViewProjectionUniform = 0
    private var albedoTextureUniform = 0
    private var heightTextureUniform = 0
    private var normalMapUniform = 0
    private var roughnessTextureUniform = 0
    private var specularTextureUniform = 0
    /**
     * Plain-colour program, built lazily by the first drawWallsFallback call and 0 until then.
     */
    private var fallbackProgram = 0

    /**
     * Switches draw() from the translucent fallback to the textured path. Only loadAllTextures and
     * setCustomAlbedoTexture set it, and nothing here sets it back to false.
     */
    private var texturesLoaded = false
    /**
     * Texture names stay -1 until assigned; bindAllTextures binds them to units 0 to 4 in this
     * order.
     */
    private var albedoTextureId = -1
    private var heightTextureId = -1
    private var normalMapId = -1
    private var roughnessTextureId = -1
    private var specularTextureId = -1

    // Corners and wall height set through setCornerPoints and drawn by draw()
    private var _corners: List<FloatArray> = emptyList()
    /**
     * Height added above the base Y for every wall top; 2.5 until setCornerPoints replaces it.
     */
    private var _wallHeight = 2.5f

    /**
     * Keeps the list reference as given, so later changes to the list or its arrays show up on the
     * next draw. Each array needs at least three values, read as x, y and z.
     */
    fun setCornerPoints(corners: List<FloatArray>, wallHeight: Float) {
        _corners = corners
        _wallHeight = wallHeight
    }

    /**
     * Compiles both shaders, links them and caches the locations. It returns at once if a program
     * already exists, so repeat calls do nothing.
     */
    fun createOnGlThread(context: Context) {
        if (program != 0) return
        
        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER)

        val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)

        // Attaching and linking must come before the location lookups below, which read from the
        // linked program.
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)

        positionAttribute = GLES20.glGetAttribLocation(program, "a_Position")
        texCoordAttribute = GLES20.glGetAttribLocation(program, "a_TexCoord")
        colorUniform = GLES20.glGetUniformLocation(program, "u_Color")
        modelViewProjectionUniform = GLES20.glGetUniformLocation(program, "u_ModelViewProjection")
        albedoTextureUniform = GLES20.glGetUniformLocation(program, "u_AlbedoTexture")
        heightTextureUniform = GLES20.glGetUniformLocation(program, "u_HeightTexture")
        normalMapUniform = GLES20.glGetUniformLocation(program, "u_NormalMap")
        roughnessTextureUniform = GLES20.glGetUniformLocation(program, "u_RoughnessTexture")
        specularTextureUniform = GLES20.glGetUniformLocation(program, "u_SpecularTexture")
    }

    /**
     * Loads the five maps from asset paths into new GL textures. Only the first call loads; later
     * calls return because texturesLoaded stays true. An asset that fails to open still yields a
     * generated, empty texture name rather than an error.
     */
    fun loadAllTextures(context: Context, albedoPath: String, heightPath: String, normalPath: String, roughnessPath: String, specularPath: String) {
        if (texturesLoaded) return
        albedoTextureId = loadTextureFromAssets(context, albedoPath)
        heightTextureId = loadTextureFromAssets(context, heightPath)
        normalMapId = loadTextureFromAssets(context, normalPath)
        roughnessTextureId = loadTextureFromAssets(context, roughnessPath)
        specularTextureId = loadTextureFromAssets(context, specularPath)
        texturesLoaded = true
    }

    /**
     * Per-frame entry point: fewer than two corners draw nothing. Each FloatArray becomes an (x,
     * y, z) Triple from its first three values.
     */
    fun draw(viewMatrix: FloatArray, projMatrix: FloatArray) {
        if (_corners.size < 2) return
        val points3D = _corners.map { Triple(it[0], it[1], it[2]) }
        // Without textures the walls take the translucent fallback path instead, with no
        // thickness, top or caps.
        if (!texturesLoaded) {
            drawWallsFallback(viewMatrix, projMatrix, points3D, _wallHeight)
            return
        }
        // Three or more corners close the path, so the last corner joins back to the first and no
        // end caps appear. Two corners are a single open wall.
        drawWalls(viewMatrix, projMatrix, points3D, points3D.size > 2, _wallHeight, 0.9f, 0.95f, 1.0f, 0.35f)
    }

    /**
     * Draws each wall as two triangles in one plain colour with alpha blending. The program is
     * compiled on the first call and kept in fallbackProgram, but the locations are looked up
     * again on every call.
     */
    private fun drawWallsFallback(viewMatrix: FloatArray, projMatrix: FloatArray, points: List<Triple<Float, Float, Float>>, height: Float) {
        if (fallbackProgram == 0) {
            val vs = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER)
            GLES20.glShaderSource(vs, "uniform mat4 u_MVP; attribute vec4 a_Position; void main(){gl_Position=u_MVP*a_Position;}")
            GLES20.glCompileShader(vs)
            val fs = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER)
            GLES20.glShaderSource(fs, "precision mediump float; uniform vec4 u_Color; void main(){gl_FragColor=u_Color;}")
            GLES20.glCompileShader(fs)
            fallbackProgram = GLES20.glCreateProgram()
            GLES20.glAttachShader(fallbackProgram, vs)
            GLES20.glAttachShader(fallbackProgram, fs)
            GLES20.glLinkProgram(fallbackProgram)
        }
        val uMVP = GLES20.glGetUniformLocation(fallbackProgram, "u_MVP")
        val aPos = GLES20.glGetAttribLocation(fallbackProgram, "a_Position")
        val uColor = GLES20.glGetUniformLocation(fallbackProgram, "u_Color")
        
        // The fallback path does not flatten Y, so each wall starts from its own corners' heights.
        // It wraps around from three corners on; two corners draw their one wall once.
        val n = points.size
        val verts = ArrayList<Float>()
        // Loop count: four corners give four walls, and two corners give n - 1 = 1 wall. draw()
        // already ensures n is at least 2.
        for (i in 0 until if (n > 2) n else n - 1) {
            val p1 = points[i]; val p2 = points[(i + 1) % n]
            // Six vertices per wall, in the order p1 bottom, p2 bottom, p1 top, then p2 bottom, p2
            // top, p1 top. Four corners give 4 × 6 = 24 vertices, or 72 floats.
            verts.add(p1.first); verts.add(p1.second); verts.add(p1.third)
            verts.add(p2.first); verts.add(p2.second); verts.add(p2.third)
            verts.add(p1.first); verts.add(p1.second + height); verts.add(p1.third)
            verts.add(p2.first); verts.add(p2.second); verts.add(p2.third)
            verts.add(p2.first); verts.add(p2.second + height); verts.add(p2.third)
            verts.add(p1.first); verts.add(p1.second + height); verts.add(p1.third)
        }
        // Direct buffer in native byte order at 4 bytes per float, as glVertexAttribPointer needs
        // for a client-side buffer. Its position is rewound so GL reads from the start.
        val buf = ByteBuffer.allocateDirect(verts.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        buf.put(verts.toFloatArray()); buf.position(0)
        val mvp = FloatArray(16)
        // There is no model matrix: vertices are already in world space, so the MVP is projection
        // × view.
        Matrix.multiplyMM(mvp, 0, projMatrix, 0, viewMatrix, 0)
        GLES20.glUseProgram(fallbackProgram)
        GLES20.glUniformMatrix4fv(uMVP, 1, false, mvp, 0)
        GLES20.glUniform4f(uColor, 0.9f, 0.95f, 1.0f, 0.35f)
        // Blending is on only for this draw, so the 0.35 alpha mixes the walls with what is behind
        // them; it is turned off again after the draw.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glEnableVertexAttribArray(aPos)
        GLES20.glVertexAttribPointer(aPos, 3, GLES20.GL_FLOAT, false, 0, buf)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, verts.size / 3)
        GLES20.glDisableVertexAttribArray(aPos)
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /**
     * Uses an existing GL texture name as the albedo map and marks textures loaded. draw() then
     * takes the textured path, and any later loadAllTextures returns without loading. The other
     * four ids keep their values, which are -1 if loadAllTextures never ran.
     */
    fun setCustomAlbedoTexture(texId: Int) {
        albedoTextureId = texId
        texturesLoaded = true
    }

    /**
     * Returns a texture name even when loading fails. The name is generated first, so a missing
     * asset, or an error caught while decoding or uploading, leaves the name with no image data.
     */
    private fun loadTextureFromAssets(context: Context, filePath: String): Int {
        val textures = IntArray(1); GLES20.glGenTextures(1, textures, 0)
        val inputStream = try { context.assets.open(filePath) } catch (e: Exception) { return textures[0] }
        try {
            val bmp = inputStream.use { BitmapFactory.decodeStream(it) }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
            // REPEAT wrapping is needed because the face methods give u coordinates well beyond 1
            // to tile the image.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT)
            // The min filter samples mipmaps, so the glGenerateMipmap call after the upload is
            // needed for every level to exist.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0)
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
            // Once texImage2D has uploaded the image to GL, the bitmap's pixels are no longer
            // needed and are freed.
            bmp.recycle()
        } catch (e: Exception) {}
        return textures[0]
    }

    /**
     * Textured path: it needs at least two points and loaded textures, else it draws nothing. All
     * points are lowered to the smallest Y, so Y values 0.02, -0.01 and 0.05 all become -0.01 and
     * every wall starts from one base level.
     */
    fun drawWalls(
        viewMatrix: FloatArray,
        projectionMatrix: FloatArray,
        points: List<Triple<Float, Float, Float>>,
        closePath: Boolean = false,
        height: Float = 2.5f,
        colorR: Float = 1.0f, colorG: Float = 1.0f, colorB: Float = 1.0f, colorA: Float = 1.0f
    ) {
        if (points.size < 2 || !texturesLoaded) return
        val wallBaseY = points.minOf { it.second }
        val flattenedPoints = points.map { Triple(it.first, wallBaseY, it.third) }
        val segments = calculateAdjustedSegments(flattenedPoints, closePath)
        segments.forEachIndexed { index, segment ->
            drawSegmentFromPoints(viewMatrix, projectionMatrix, segment, height, colorR, colorG, colorB, colorA)
            // Open paths get end caps on the first segment's start and the last segment's end,
            // darkened to 85%. With two points the single segment is both first and last, so it
            // gets both caps. At the end cap the outer point is passed first, so that cap's
            // texture runs from outer to inner.
            if (index == 0 && !closePath) {
                drawEndCap(viewMatrix, projectionMatrix, segment.innerStart, segment.outerStart, height, colorR * 0.85f, colorG * 0.85f, colorB * 0.85f, colorA)
            }
            if (index == segments.size - 1 && !closePath) {
                drawEndCap(viewMatrix, projectionMatrix, segment.outerEnd, segment.innerEnd, height, colorR * 0.85f, colorG * 0.85f, colorB * 0.85f, colorA)
            }
        }
    }

    /**
     * Turns a point path into wall segments with a thickness. The first pass gives each corner an
     * offset vector: the averaged perpendicular of its incoming and outgoing edges, scaled for the
     * bend. The second pass makes n - 1 segments for an open path and n for a closed one, with
     * inner points on the path and outer points moved along that vector. Neighbouring segments
     * share the corner's vector, so their outer edges meet at one point.
     */
    private fun calculateAdjustedSegments(points: List<Triple<Float, Float, Float>>, closePath: Boolean): List<WallSegment> {
        val pointCount = points.size
        // Per-corner miter offset: averaged normal scaled by 1/cos(half the turn), clamped to [1, 4]
        val adjustments = mutableListOf<Pair<Float, Float>>()
        for (i in 0 until pointCount) {
            // At the ends of an open path the missing neighbour is the point itself. That gives a
            // zero-length edge and a zero direction for that side.
            val prev = if (i == 0) if (closePath) points[pointCount - 1] else points[0] else points[i - 1]
            val current = points[i]
            val next = if (i == pointCount - 1) if (closePath) points[0] else points[pointCount - 1] else points[i + 1]
            val prevDirX = current.first - prev.first; val prevDirZ = current.third - prev.third
            val nextDirX = next.first - current.first; val nextDirZ = next.third - current.third
            val prevLength = sqrt((prevDirX * prevDirX + prevDirZ * prevDirZ).toDouble()).toFloat()
            val nextLength = sqrt((nextDirX * nextDirX + nextDirZ * nextDirZ).toDouble()).toFloat()
            // Edges of length 0.001 or less count as zero, so duplicate points never divide by a
            // near-zero length.
            val prevNormX = if (prevLength > 0.001f) prevDirX / prevLength else 0f
            val prevNormZ = if (prevLength > 0.001f) prevDirZ / prevLength else 0f
            val nextNormX = if (nextLength > 0.001f) nextDirX / nextLength else 0f
            val nextNormZ = if (nextLength > 0.001f) nextDirZ / nextLength else 0f
            // The perpendicular of a direction (x, z) is taken as (z, -x), and the two edge
            // perpendiculars are averaged. At an open end one of them is zero, so the average is
            // half the other, and normalising restores unit length.
            var avgNormX = (prevNormZ + nextNormZ) * 0.5f
            var avgNormZ = (-prevNormX - nextNormX) * 0.5f
            val avgLength = sqrt((avgNormX * avgNormX + avgNormZ * avgNormZ).toDouble()).toFloat()
            // If the edges double back exactly, the perpendiculars cancel and the vector stays
            // near zero, so that corner gets almost no offset.
            if (avgLength > 0.001f) { avgNormX /= avgLength; avgNormZ /= avgLength }
            // The clamp keeps acos in its domain, since rounding can push the dot product of two
            // unit vectors just past ±1.
            val dot = (prevNormX * nextNormX + prevNormZ * nextNormZ).coerceIn(-1f, 1f)
            val angle = acos(dot.toDouble())
            val halfAngle = angle / 2.0
            var scale = 1.0f
            // Worked numbers: for a right-angle corner dot is 0, the angle is π/2 and the half
            // angle π/4, so 1/cos gives a scale of about 1.414. A turn of a few degrees stays close
            // to 1, and for a straight run the angle is 0 and the guard keeps the scale at 1. The
            // ends of an open path have one edge only, so they are no corner and keep 1 too.
            if (halfAngle > 0.01 && prevLength > 0.001f && nextLength > 0.001f) {
                // The upper bound of 4 is reached when the cosine of the half angle falls to 0.25,
                // a half angle of about 75.5 degrees. So turns sharper than about 151 degrees are
                // capped.
                scale = (1.0 / cos(halfAngle)).toFloat().coerceIn(1f, 4f)
            }
            adjustments.add(Pair(avgNormX * scale, avgNormZ * scale))
        }
        val segments = mutableListOf<WallSegment>()
        for (i in 0 until pointCount) {
            val nextIdx = (i + 1) % pointCount
            // An open path stops before the wrap-around edge from the last point back to the
            // first.
            if (!closePath && nextIdx == 0) break
            val start = points[i]; val end = points[nextIdx]
            val adjStart = adjustments[i]; val adjEnd = adjustments[nextIdx]
            // Worked numbers: on a straight run the outer point lies 0.05 from the inner one, and
            // at a right-angle corner it lies 0.05 × 1.414 ≈ 0.071 out along the bisector. Y is
            // kept, so outer points stay on the flattened base.
            val outerStart = Triple(start.first + adjStart.first * WALL_THICKNESS, start.second, start.third + adjStart.second * WALL_THICKNESS)
            val outerEnd = Triple(end.first + adjEnd.first * WALL_THICKNESS, end.second, end.third + adjEnd.second * WALL_THICKNESS)
            segments.add(WallSegment(start, outerStart, end, outerEnd))
        }
        return segments
    }

    /**
     * Draws a segment as three quads: the outer face from start to end at full colour, the inner
     * face with its ends swapped at 90%, and the top at 110%.
     */
    private fun drawSegmentFromPoints(viewMatrix: FloatArray, projMatrix: FloatArray, s: WallSegment, h: Float, r: Float, g: Float, b: Float, a: Float) {
        drawWallFace(viewMatrix, projMatrix, s.outerStart.first, s.outerStart.second, s.outerStart.third, s.outerEnd.first, s.outerEnd.second, s.outerEnd.third, h, r, g, b, a)
        drawWallFace(viewMatrix, projMatrix, s.innerEnd.first, s.innerEnd.second, s.innerEnd.third, s.innerStart.first, s.innerStart.second, s.innerStart.third, h, r * 0.9f, g * 0.9f, b * 0.9f, a)
        drawTopFace(viewMatrix, projMatrix, s.innerStart, s.outerStart, s.innerEnd, s.outerEnd, h, r * 1.1f, g * 1.1f, b * 1.1f, a)
    }

    /**
     * Vertical quad from the start point to the end point, raised by h. u runs from 0 to twice the
     * XZ length, so the image repeats every 0.5 units; a 3-unit wall gives u from 0 to 6, six
     * repeats. v spans 0 to 1 over the whole height, whatever h is.
     */
    private fun drawWallFace(viewMatrix: FloatArray, projMatrix: FloatArray, sx: Float, sy: Float, sz: Float, ex: Float, ey: Float, ez: Float, h: Float, r: Float, g: Float, b: Float, a: Float) {
        val dx = ex - sx; val dz = ez - sz
        val w = sqrt((dx * dx + dz * dz).toDouble()).toFloat()
        val startTopY = sy + h
        val v = floatArrayOf(sx, sy, sz, ex, ey, ez, sx, startTopY, sz, ex, ey, ez, ex, ey + h, ez, sx, startTopY, sz)
        val u1 = w * 2f
        val uv = floatArrayOf(0f, 0f, u1, 0f, 0f, 1f, u1, 0f, u1, 1f, 0f, 1f)
        renderTrianglesWithTexture(viewMatrix, projMatrix, v, uv, r, g, b, a)
    }

    /**
     * Horizontal quad at base Y plus h across the wall's thickness; it takes Y from innerStart
     * because all points share one level. u follows the inner edge at two repeats per unit, as on
     * the side faces, and v goes from 0 at the inner edge to 1 at the outer edge.
     */
    private fun drawTopFace(viewMatrix: FloatArray, projMatrix: FloatArray, innerStart: Triple<Float, Float, Float>, outerStart: Triple<Float, Float, Float>, innerEnd: Triple<Float, Float, Float>, outerEnd: Triple<Float, Float, Float>, h: Float, r: Float, g: Float, b: Float, a: Float) {
        val yTop = innerStart.second + h
        val dx = innerEnd.first - innerStart.first; val dz = innerEnd.third - innerStart.third
        val w = sqrt((dx * dx + dz * dz).toDouble()).toFloat()
        val vertices = floatArrayOf(innerStart.first, yTop, innerStart.third, innerEnd.first, yTop, innerEnd.third, outerStart.first, yTop, outerStart.third, outerStart.first, yTop, outerStart.third, innerEnd.first, yTop, innerEnd.third, outerEnd.first, yTop, outerEnd.third)
        val u1 = w * 2f
        val texCoords = floatArrayOf(0f, 0f, u1, 0f, 0f, 1f, 0f, 1f, u1, 0f, u1, 1f)
        renderTrianglesWithTexture(viewMatrix, projMatrix, vertices, texCoords, r, g, b, a)
    }

    /**
     * Vertical quad that closes an open wall end between its inner and outer point. u is the width
     * × 20. At an open end the offset is unscaled, so for an edge longer than 0.001 the width is
     * 0.05 and u runs 0 to 1, one copy of the image across the cap.
     */
    private fun drawEndCap(viewMatrix: FloatArray, projMatrix: FloatArray, innerPoint: Triple<Float, Float, Float>, outerPoint: Triple<Float, Float, Float>, h: Float, r: Float, g: Float, b: Float, a: Float) {
        val yBottom = innerPoint.second; val yTop = yBottom + h
        val dx = outerPoint.first - innerPoint.first; val dz = outerPoint.third - innerPoint.third
        val w = sqrt((dx * dx + dz * dz).toDouble()).toFloat()
        val bottomLeft = Triple(innerPoint.first, yBottom, innerPoint.third)
        val bottomRight = Triple(outerPoint.first, yBottom, outerPoint.third)
        val topLeft = Triple(innerPoint.first, yTop, innerPoint.third)
        val topRight = Triple(outerPoint.first, yTop, outerPoint.third)
        val vertices = floatArrayOf(bottomLeft.first, bottomLeft.second, bottomLeft.third, bottomRight.first, bottomRight.second, bottomRight.third, topLeft.first, topLeft.second, topLeft.third, bottomRight.first, bottomRight.second, bottomRight.third, topRight.first, topRight.second, topRight.third, topLeft.first, topLeft.second, topLeft.third)
        val u1 = w * 20f
        val texCoords = floatArrayOf(0f, 0f, u1, 0f, 0f, 1f, u1, 0f, u1, 1f, 0f, 1f)
        renderTrianglesWithTexture(viewMatrix, projMatrix, vertices, texCoords, r, g, b, a)
    }

    /**
     * Shared draw for every textured quad. It makes fresh direct buffers on each call, with 3
     * floats per vertex for positions and 2 for texture coordinates, and uses MVP = projection ×
     * view on world-space vertices.
     */
    private fun renderTrianglesWithTexture(viewMatrix: FloatArray, projMatrix: FloatArray, vertices: FloatArray, texCoords: FloatArray, r: Float, g: Float, b: Float, a: Float) {
        GLES20.glUseProgram(program)
        val vertexBuffer = ByteBuffer.allocateDirect(vertices.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertices).apply { position(0) }
        val texCoordsBuffer = ByteBuffer.allocateDirect(texCoords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(texCoords).apply { position(0) }
        val mvpMatrix = FloatArray(16)
        Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, viewMatrix, 0)
        GLES20.glUniformMatrix4fv(modelViewProjectionUniform, 1, false, mvpMatrix, 0)
        // The alpha of u_Color is fixed at 1.0, and with blending disabled below, the faces draw
        // opaque.
        GLES20.glUniform4f(colorUniform, r, g, b, 1.0f)
        // Must follow glUseProgram, because the glUniform1i calls inside set sampler units on the
        // current program.
        bindAllTextures()
        GLES20.glEnableVertexAttribArray(positionAttribute)
        GLES20.glVertexAttribPointer(positionAttribute, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer)
        GLES20.glEnableVertexAttribArray(texCoordAttribute)
        GLES20.glVertexAttribPointer(texCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, texCoordsBuffer)
        GLES20.glDisable(GLES20.GL_BLEND)
        // With culling off, faces show from either side whatever their winding, including the
        // reversed inner faces and end caps. Blending and culling both stay disabled after this
        // call returns.
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertices.size / 3)
        GLES20.glDisableVertexAttribArray(positionAttribute)
        GLES20.glDisableVertexAttribArray(texCoordAttribute)
    }

    /**
     * Binds the five maps to units 0 to 4 and points each sampler uniform at its unit; the
     * fragment shader samples all five for every fragment.
     */
    private fun bindAllTextures() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0); GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, albedoTextureId); GLES20.glUniform1i(albedoTextureUniform, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1); GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, heightTextureId); GLES20.glUniform1i(heightTextureUniform, 1)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2); GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, normalMapId); GLES20.glUniform1i(normalMapUniform, 2)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3); GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, roughnessTextureId); GLES20.glUniform1i(roughnessTextureUniform, 3)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4); GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, specularTextureId); GLES20.glUniform1i(specularTextureUniform, 4)
    }

    /**
     * Creates a shader object of the given type, compiles the source into it and returns its name.
     */
    private fun loadShader(type: Int, code: String): Int {
        return GLES20.glCreateShader(type).also {
            GLES20.glShaderSource(it, code); GLES20.glCompileShader(it)
        }
    }

    companion object {
        /**
         * Distance, in corner-coordinate units, between a wall's inner and outer face on a
         * straight run; corners stretch it by the miter scale.
         */
        private const val WALL_THICKNESS = 0.05f

        /**
         * Passes texture coordinates through and projects world-space positions with the single
         * MVP uniform.
         */
        private const val VERTEX_SHADER = """
            uniform mat4 u_ModelViewProjection;
            attribute vec4 a_Position;
            attribute vec2 a_TexCoord;
            varying vec2 v_TexCoord;
            varying float v_Height;
            varying vec3 v_WorldPos;
            void main() {
                v_Height = a_Position.y;
                v_TexCoord = a_TexCoord;
                v_WorldPos = a_Position.xyz;
                gl_Position = u_ModelViewProjection * a_Position;
            }
        """

        /**
         * Lights each texel from the maps alone. The sampled normal, remapped from 0..1 to -1..1,
         * meets a fixed light and a fixed view direction, so lighting does not change with which
         * way a face points. Lighting runs from 0.3 ambient up to 1.0 at full diffuse. Specular
         * highlights with exponent 32 are weakened by roughness and the specular map's red
         * channel, and the height sample scales the result between 0.95 and 1.05.
         */
        private const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform vec4 u_Color;
            uniform sampler2D u_AlbedoTexture;
            uniform sampler2D u_HeightTexture;
            uniform sampler2D u_NormalMap;
            uniform sampler2D u_RoughnessTexture;
            uniform sampler2D u_SpecularTexture;
            varying vec2 v_TexCoord;
            varying float v_Height;
            varying vec3 v_WorldPos;
            void main() {
                vec4 albedo    = texture2D(u_AlbedoTexture,    v_TexCoord);
                float height   = texture2D(u_HeightTexture,    v_TexCoord).r;
                vec3 normal    = texture2D(u_NormalMap,        v_TexCoord).rgb * 2.0 - 1.0;
                float roughness= texture2D(u_RoughnessTexture, v_TexCoord).r;
                vec4 specular  = texture2D(u_SpecularTexture,  v_TexCoord);
                vec4 finalColor = albedo * u_Color;
                vec3 lightDir = normalize(vec3(0.3, 1.0, 0.5));
                float diffuse = max(dot(normalize(normal), lightDir), 0.0);
                float ambient = 0.3;
                vec3 viewDir  = normalize(vec3(0.0, 0.0, 1.0));
                vec3 halfDir  = normalize(lightDir + viewDir);
                float specularStrength = pow(max(dot(normalize(normal), halfDir), 0.0), 32.0);
                specularStrength *= (1.0 - roughness) * specular.r;
                float lighting = ambient + diffuse * 0.7;
                finalColor.rgb *= lighting;
                finalColor.rgb += vec3(specularStrength * 0.5);
                finalColor.rgb *= (0.95 + height * 0.1);
                gl_FragColor = finalColor;
            }
        """
    }
}
