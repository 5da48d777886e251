/*
 * Builds and draws thick, textured room walls from a closed loop of floor corners, with gaps cut
 * for doors and windows. createOnGlThread compiles the shader program and caches its locations,
 * and it must run before any drawing. Textures come from loadAllTextures or the setCustom*
 * setters, and drawWallsWithOpenings does nothing until the loaded flag is set. Each wall segment
 * gets its doors and windows turned into fractional openings and is split into solid pieces around
 * them. Every piece becomes quads that renderTris draws with five texture units bound, and
 * per-segment texture ids override the shared ones only while that segment is drawn.
 */
package com.syrotor.app.ar.rendering

import android.content.Context
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils
import com.syrotor.shared.data.model.DoorData
import com.syrotor.shared.data.model.Point3D
import com.syrotor.shared.data.model.WindowData

/**
 * Renders room walls with door and window openings using custom shaders.
 */
class WallWithOpeningsRenderer {
    companion object {
        /**
         * Gap between a wall's inner face and its outer face. At corners it is scaled by the miter
         * perpendicular; along a segment straightPts applies it unscaled.
         */
        private const val WALL_THICKNESS = 0.05f

        /**
         * Vertices are already in world space, so a_Position.xyz goes straight into v_WorldPos and
         * only the MVP transform is applied.
         */
        private const val VERTEX_SHADER = """
            uniform mat4 u_ModelViewProjection;
            attribute vec4 a_Position;
            attribute vec2 a_TexCoord;
            varying vec2 v_TexCoord;
            varying vec3 v_WorldPos;
            void main() {
                v_TexCoord = a_TexCoord;
                v_WorldPos = a_Position.xyz;
                gl_Position = u_ModelViewProjection * a_Position;
            }
        """

        /**
         * Albedo is tinted by u_Color and lit from a fixed direction using the normal map:
         * lighting = 0.6 + 0.4 * diffuse, plus a highlight with exponent 16 scaled by 0.2 and the
         * specular map's red channel. For a flat normal (0,0,1), diffuse is 0.3 / |(0.5,0.8,0.3)|
         * ≈ 0.303, giving lighting ≈ 0.72.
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
            varying vec3 v_WorldPos;
            void main() {
                vec4 albedo   = texture2D(u_AlbedoTexture,    v_TexCoord);
                vec3 normal   = texture2D(u_NormalMap,        v_TexCoord).rgb * 2.0 - 1.0;
                vec4 specular = texture2D(u_SpecularTexture,  v_TexCoord);
                vec4 finalColor = albedo * u_Color;
                vec3 lightDir = normalize(vec3(0.5, 0.8, 0.3));
                float diffuse = max(dot(normalize(normal), lightDir), 0.0);
                float ambient = 0.6;
                vec3 viewDir  = normalize(vec3(0.0, 0.0, 1.0));
                vec3 halfDir  = normalize(lightDir + viewDir);
                float specularStrength = pow(max(dot(normalize(normal), halfDir), 0.0), 16.0);
                float lighting = ambient + diffuse * 0.4;
                finalColor.rgb *= lighting;
                finalColor.rgb += vec3(specularStrength * 0.2 * specular.r);
                gl_FragColor = finalColor;
            }
        """
    }

    /**
     * A value of 0 means no program has been created yet, and createOnGlThread uses it to skip
     * repeat setup.
     */
    private var program: Int = 0
    /**
     * These locations are read once after linking; a name that is not active in the linked program
     * yields -1.
     */
    private var positionAttrib: Int = 0
    private var texCoordAttrib: Int = 0
    private var colorUniform: Int = 0
    private var matrixUniform: Int = 0
    private var albedoUniform: Int = 0
    private var heightUniform: Int = 0
    private var normalUniform: Int = 0
    private var roughnessUniform: Int = 0
    private var specularUniform: Int = 0

    /**
     * Each id stays -1 until a load or setter assigns it. During drawWallsWithOpenings, a
     * segment's override map can swap an id in for just that segment.
     */
    private var albedoTextureId = -1
    private var heightTextureId = -1
    private var normalMapId = -1
    private var roughnessTextureId = -1
    private var specularTextureId = -1
    /**
     * Drawing is gated on this flag. Only a completed five-path load or setCustomAlbedoTexture
     * sets it.
     */
    private var areTexturesLoaded = false

    /**
     * findOpenings builds these with startPos <= endPos, both clamped to 0..1. Heights are
     * measured from the segment's start corner y, and drawSegmentWithOpenings draws both types the
     * same way.
     */
    data class Opening(
        val startPos: Float, // 0.0 to 1.0 along wall
        val endPos: Float,   // 0.0 to 1.0 along wall
        val bottomHeight: Float, // Height from floor to bottom of opening
        val topHeight: Float,    // Height from floor to top of opening
        val type: Type
    ) {
        enum class Type { DOOR, WINDOW }
    }

    /**
     * Expects a current GL context. A second call returns at once, so the program and cached
     * locations are kept.
     */
    fun createOnGlThread(context: Context) {
        if (program != 0) return

        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER)
        val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)

        // Both shaders must be attached before glLinkProgram.
        program = GLES20.glCreateProgram().also {
            GLES20.glAttachShader(it, vertexShader)
            GLES20.glAttachShader(it, fragmentShader)
            GLES20.glLinkProgram(it)
        }

        positionAttrib = GLES20.glGetAttribLocation(program, "a_Position")
        texCoordAttrib = GLES20.glGetAttribLocation(program, "a_TexCoord")
        colorUniform = GLES20.glGetUniformLocation(program, "u_Color")
        matrixUniform = GLES20.glGetUniformLocation(program, "u_ModelViewProjection")
        albedoUniform    = GLES20.glGetUniformLocation(program, "u_AlbedoTexture")
        heightUniform    = GLES20.glGetUniformLocation(program, "u_HeightTexture")
        normalUniform    = GLES20.glGetUniformLocation(program, "u_NormalMap")
        roughnessUniform = GLES20.glGetUniformLocation(program, "u_RoughnessTexture")
        specularUniform  = GLES20.glGetUniformLocation(program, "u_SpecularTexture")
    }

    /**
     * The five ids are assigned in order, and the flag is set only after all five calls return. An
     * exception leaves the flag false but keeps ids already assigned. loadTex catches asset and
     * decode failures itself, so a missing file still yields an id and can still set the flag.
     */
    fun loadAllTextures(
        context: Context,
        albedoPath: String,
        heightPath: String,
        normalPath: String,
        roughnessPath: String,
        specularPath: String
    ) {
        if (areTexturesLoaded) return
        try {
            albedoTextureId    = loadTex(context, albedoPath)
            heightTextureId    = loadTex(context, heightPath)
            normalMapId        = loadTex(context, normalPath)
            roughnessTextureId = loadTex(context, roughnessPath)
            specularTextureId  = loadTex(context, specularPath)
            areTexturesLoaded = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Paths are read positionally as albedo, height, normal, roughness, specular. Extra paths are
     * ignored, and fewer than five does nothing.
     */
    fun loadAllTextures(context: Context, vararg assetPaths: String) {
        if (assetPaths.size >= 5) {
            loadAllTextures(context, assetPaths[0], assetPaths[1], assetPaths[2], assetPaths[3], assetPaths[4])
        }
    }

    /**
     * Only the albedo setter sets the loaded flag. The other setters replace their slot without
     * enabling drawing.
     */
    fun setCustomAlbedoTexture(texId: Int) { albedoTextureId = texId; areTexturesLoaded = true }
    fun setCustomNormalMap(texId: Int) { normalMapId = texId }
    fun setCustomHeightTexture(texId: Int) { heightTextureId = texId }
    fun setCustomRoughnessTexture(texId: Int) { roughnessTextureId = texId }
    fun setCustomSpecularTexture(texId: Int) { specularTextureId = texId }

    /**
     * The texture name is generated before the asset is opened, so a failed open or decode still
     * returns that name, with no image uploaded.
     */
    private fun loadTex(context: Context, path: String): Int {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        val b = try { context.assets.open(path).use { BitmapFactory.decodeStream(it) } } catch (e: Exception) { return ids[0] }
        try {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])
            // REPEAT wrap is needed because drawRectV and drawRectH emit coordinates well above 1
            // (two repeats per unit of length).
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT)
            // A mipmapped minification filter needs glGenerateMipmap after the upload. The bitmap
            // is recycled once GL has its pixels.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0)
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
            b.recycle()
        } catch (e: Exception) {}
        return ids[0]
    }

    /**
     * N corners give N segments, because segment i runs from corner i to corner i+1 and the last
     * one wraps to corner 0. The per-segment maps and selectedWallIndex use that segment index.
     */
    fun drawWallsWithOpenings(
        viewMatrix: FloatArray,
        projectionMatrix: FloatArray,
        cornerPoints: List<Point3D>,
        wallHeight: Float,
        doors: List<DoorData> = emptyList(),
        windows: List<WindowData> = emptyList(),
        colorR: Float = 1f, colorG: Float = 1f, colorB: Float = 1f,
        perSegmentAlbedoIds: Map<Int, Int> = emptyMap(),
        perSegmentNormalIds: Map<Int, Int> = emptyMap(),
        perSegmentHeightIds: Map<Int, Int> = emptyMap(),
        perSegmentRoughnessIds: Map<Int, Int> = emptyMap(),
        perSegmentSpecularIds: Map<Int, Int> = emptyMap(),
        selectedWallIndex: Int = -1
    ) {
        if (cornerPoints.size < 3) return
        if (!areTexturesLoaded) return

        // Convert to Triple for internal standard
        val corners = cornerPoints.map { Triple(it.x, it.y, it.z) }

        // Handle inverted winding (normals pointing towards center)
        val normals = calculatePerpendiculars(corners)
        // Plain average of the corners in XZ, used only as a reference point for the
        // inside/outside test below.
        var sumX = 0f
        var sumZ = 0f
        for (c in corners) {
            sumX += c.first
            sumZ += c.third
        }
        val centerX = sumX / corners.size
        val centerZ = sumZ / corners.size
        
        // Moves the first corner along its perpendicular and checks whether it gets nearer the
        // average point. For the square (0,0),(2,0),(2,2),(0,2), the perpendicular at corner 0 is
        // (1,1) and the average is (1,1). The squared distance drops from 2 to 1.805, so perpSign
        // becomes -1. One corner decides the sign for all segments.
        val p1 = corners[0]
        val n1 = normals[0]
        val offsetP1X = p1.first + n1.first * WALL_THICKNESS
        val offsetP1Z = p1.third + n1.second * WALL_THICKNESS
        
        val d1 = (p1.first - centerX) * (p1.first - centerX) + (p1.third - centerZ) * (p1.third - centerZ)
        val d2 = (offsetP1X - centerX) * (offsetP1X - centerX) + (offsetP1Z - centerZ) * (offsetP1Z - centerZ)
        
        // If we are closer to center after offset, perp points inward
        val perpSign = if (d2 < d1) -1f else 1f
        // Signed thickness. Negating it pushes the outer face away from the room when the
        // perpendiculars point inward.
        val centerOffset = WALL_THICKNESS * perpSign

        for (i in corners.indices) {
            val c1 = corners[i]
            val c2 = corners[(i + 1) % corners.size]
            val perpStart = normals[i]
            val perpEnd   = normals[(i+1) % normals.size]

            // Outer corners are shifted along the mitered perpendiculars, so neighbouring segments
            // share the same outer corner point. The inner face is the corner line itself.
            val outerS = Triple(c1.first + perpStart.first*centerOffset, c1.second, c1.third + perpStart.second*centerOffset)
            val outerE = Triple(c2.first + perpEnd.first*centerOffset,   c2.second,   c2.third + perpEnd.second*centerOffset)

            // For segments, the 'centerline' is just c1 to c2
            val openings = findOpenings(i, c1, c2, doors, windows)
            
            // Backup and assign per-segment textures
            val oldAlb = albedoTextureId; val oldNor = normalMapId; val oldHei = heightTextureId
            val oldRou = roughnessTextureId; val oldSpe = specularTextureId
            // Only indices present in a map override their slot. The old ids were saved just above
            // for the restore after drawing.
            perSegmentAlbedoIds[i]?.let { albedoTextureId = it }
            perSegmentNormalIds[i]?.let { normalMapId = it }
            perSegmentHeightIds[i]?.let { heightTextureId = it }
            perSegmentRoughnessIds[i]?.let { roughnessTextureId = it }
            perSegmentSpecularIds[i]?.let { specularTextureId = it }

            // The selected wall is warmed by scaling red 1.25, green 1.1 and blue 0.75, capped at
            // 1. White (1,1,1) becomes (1,1,0.75).
            val (wr, wg, wb) =
                if (i == selectedWallIndex) Triple(colorR * 1.25f, colorG * 1.1f, colorB * 0.75f).let { Triple(it.first.coerceAtMost(1f), it.second.coerceAtMost(1f), it.third.coerceAtMost(1f)) }
                else Triple(colorR, colorG, colorB)

            // c1 and c2 serve as both the centerline and the inner corners. Openings are placed
            // along c1→c2.
            drawSegmentWithOpenings(viewMatrix, projectionMatrix, c1, c2, c1, outerS, c2, outerE, wallHeight, openings, wr, wg, wb, perpSign)

            // Restore
            albedoTextureId = oldAlb; normalMapId = oldNor; heightTextureId = oldHei
            // Without this restore, one segment's override would carry over to later segments and
            // to later frames.
            roughnessTextureId = oldRou; specularTextureId = oldSpe
        }
    }

    /**
     * Walks the openings in startPos order. For each one it draws solid wall from curPos up to the
     * opening, the sill and lintel parts, and the reveal faces, then finishes with the remainder.
     * Example: one door at 0.2–0.4, height 2.0, wall 2.5 gives a full piece 0–0.2, a lintel
     * 2.0–2.5 over 0.2–0.4, reveals, and a full piece 0.4–1.0.
     */
    private fun drawSegmentWithOpenings(
        vm: FloatArray, pm: FloatArray,
        centerStart: Triple<Float,Float,Float>, centerEnd: Triple<Float,Float,Float>,
        innerS: Triple<Float,Float,Float>, outerS: Triple<Float,Float,Float>,
        innerE: Triple<Float,Float,Float>, outerE: Triple<Float,Float,Float>,
        wallH: Float, openings: List<Opening>,
        r: Float, g: Float, b: Float, perpSign: Float
    ) {
        // With no openings, a single slab runs between the mitered corners.
        if (openings.isEmpty()) {
            drawSolid(vm, pm, innerS, outerS, innerE, outerE, 0f, wallH, r, g, b)
            return
        }

        // findOpenings returns nothing for segments shorter than 0.01, so this path only runs with
        // a positive length.
        val dx = centerEnd.first - centerStart.first
        val dz = centerEnd.third - centerStart.third
        val len = Math.sqrt((dx*dx + dz*dz).toDouble()).toFloat()
        val ux = if (len > 0f) dx / len else 0f
        val uz = if (len > 0f) dz / len else 0f

        // curPos is the fraction of the segment already covered, from 0 to 1.
        var curPos = 0f
        for (op in openings) {
            if (op.startPos > curPos) {
                // Only the first piece starts at the mitered corner. Later pieces start on a
                // straight cut perpendicular to the segment.
                val (osi, oso) = if (curPos == 0f) Pair(innerS, outerS) else 
                    straightPts(centerStart, ux, uz, len * curPos, WALL_THICKNESS * perpSign)
                // straightPts offsets along the segment's own left normal (-uz, ux). This is the
                // same side as the averaged corner perpendiculars, so perpSign means the same
                // here.
                val (osi2, oso2) = straightPts(centerStart, ux, uz, len * op.startPos, WALL_THICKNESS * perpSign)
                drawSolid(vm, pm, osi, oso, osi2, oso2, 0f, wallH, r, g, b)
            }

            val (oic, oio) = straightPts(centerStart, ux, uz, len * op.startPos, WALL_THICKNESS * perpSign)
            val (oic2, oio2) = straightPts(centerStart, ux, uz, len * op.endPos, WALL_THICKNESS * perpSign)
            
            // A sill is drawn only when the opening starts more than 1 cm up, and a lintel only
            // when the opening stops below the wall top. Doors, with bottom 0, get no sill.
            if (op.bottomHeight > 0.01f) drawSolid(vm, pm, oic, oio, oic2, oio2, 0f, op.bottomHeight, r, g, b)
            if (op.topHeight < wallH) drawSolid(vm, pm, oic, oio, oic2, oio2, op.topHeight, wallH, r, g, b)
            // Reveal faces are 10% darker than the wall colour.
            drawOpeningThickness(vm, pm, oic, oio, oic2, oio2, op.bottomHeight, op.topHeight, r*0.9f, g*0.9f, b*0.9f)

            // An opening that ends inside an earlier, longer one does not move the position back.
            curPos = maxOf(curPos, op.endPos)
        }

        // The last piece ends at the mitered end corners, so it meets the next segment.
        if (curPos < 1f) {
            val (osi, oso) = straightPts(centerStart, ux, uz, len * curPos, WALL_THICKNESS * perpSign)
            drawSolid(vm, pm, osi, oso, innerE, outerE, 0f, wallH, r, g, b)
        }
    }

    /**
     * Returns the centerline point at distance dist and its partner offset by thickness, both at
     * the start point's height.
     */
    private fun straightPts(start: Triple<Float,Float,Float>, ux: Float, uz: Float, dist: Float, thickness: Float): Pair<Triple<Float,Float,Float>, Triple<Float,Float,Float>> {
        val cx = start.first + ux * dist
        val cz = start.third  + uz * dist
        val cy = start.second
        val i = Triple(cx, cy, cz)
        // The second point lies on the segment's left normal (-uz, ux). thickness receives the
        // full WALL_THICKNESS times the sign.
        val o = Triple(cx + (-uz * thickness), cy, cz + (ux * thickness))
        return Pair(i, o)
    }

    /**
     * Draws four faces: the outer face, the inner face with its edge reversed and tinted 0.9, the
     * top cap, and the bottom cap tinted 0.8. Heights are relative to iS. Pieces of 1 mm or less
     * are skipped. The piece ends are left open; at openings drawOpeningThickness closes them.
     */
    private fun drawSolid(vm: FloatArray, pm: FloatArray, iS: Triple<Float,Float,Float>, oS: Triple<Float,Float,Float>, iE: Triple<Float,Float,Float>, oE: Triple<Float,Float,Float>, yStart: Float, yEnd: Float, r: Float, g: Float, b: Float) {
        val bh = iS.second + yStart; val h = yEnd - yStart
        if (h <= 0.001f) return
        drawRectV(vm, pm, oS.first, bh, oS.third, oE.first, bh, oE.third, h, r, g, b)
        drawRectV(vm, pm, iE.first, bh, iE.third, iS.first, bh, iS.third, h, r*0.9f, g*0.9f, b*0.9f)
        drawRectH(vm, pm, iS.first, iS.second+yEnd, iS.third, iE.first, iE.second+yEnd, iE.third, oS.first, oS.second+yEnd, oS.third, oE.first, oE.second+yEnd, oE.third, r, g, b)
        drawRectH(vm, pm, oS.first, oS.second+yStart, oS.third, oE.first, oE.second+yStart, oE.third, iS.first, iS.second+yStart, iS.third, iE.first, iE.second+yStart, iE.third, r*0.8f, g*0.8f, b*0.8f)
    }

    /**
     * Draws jambs at both ends of the opening, spanning inner to outer, plus the head. The bottom
     * face is added only above 1 cm, matching the sill rule in drawSegmentWithOpenings.
     */
    private fun drawOpeningThickness(vm: FloatArray, pm: FloatArray, lI: Triple<Float,Float,Float>, lO: Triple<Float,Float,Float>, rI: Triple<Float,Float,Float>, rO: Triple<Float,Float,Float>, bot: Float, top: Float, r: Float, g: Float, b: Float) {
        val yBot = lI.second + bot; val yTop = lI.second + top; val h = top - bot
        drawRectV(vm, pm, lI.first, yBot, lI.third, lO.first, yBot, lO.third, h, r, g, b)
        drawRectV(vm, pm, rO.first, yBot, rO.third, rI.first, yBot, rI.third, h, r, g, b)
        drawRectH(vm, pm, lI.first, yTop, lI.third, rI.first, yTop, rI.third, lO.first, yTop, lO.third, rO.first, yTop, rO.third, r, g, b)
        if (bot > 0.01f) drawRectH(vm, pm, lO.first, yBot, lO.third, rO.first, yBot, rO.third, lI.first, yBot, lI.third, rI.first, yBot, rI.third, r, g, b)
    }

    /**
     * Builds a vertical quad on the base edge (x1,z1)→(x2,z2) at y1, raised by h, as two
     * triangles. UVs run two repeats per unit with v counting down: width 1.5 and h 2.5 give u
     * 0..3 and v 5..0.
     */
    private fun drawRectV(vm: FloatArray, pm: FloatArray, x1: Float, y1: Float, z1: Float, x2: Float, y2: Float, z2: Float, h: Float, r: Float, g: Float, b: Float) {
        val w = Math.sqrt(((x2-x1)*(x2-x1) + (z2-z1)*(z2-z1)).toDouble()).toFloat()
        val v = floatArrayOf(x1,y1,z1, x2,y1,z2, x1,y1+h,z1, x2,y1,z2, x2,y1+h,z2, x1,y1+h,z1)
        val t = floatArrayOf(0f,h*2, w*2,h*2, 0f,0f, w*2,h*2, w*2,0f, 0f,0f)
        renderTris(vm, pm, v, t, r, g, b)
    }

    /**
     * Builds a flat quad at the mean of the four heights, with triangles (1,2,3) and (2,4,3). Edge
     * 1→2 and edge 1→3 set the UV span at two repeats per unit.
     */
    private fun drawRectH(vm: FloatArray, pm: FloatArray, x1: Float, y1: Float, z1: Float, x2: Float, y2: Float, z2: Float, x3: Float, y3: Float, z3: Float, x4: Float, y4: Float, z4: Float, r: Float, g: Float, b: Float) {
        val y = (y1+y2+y3+y4)/4f
        val w1 = Math.sqrt(((x2-x1)*(x2-x1) + (z2-z1)*(z2-z1)).toDouble()).toFloat()
        val w2 = Math.sqrt(((x3-x1)*(x3-x1) + (z3-z1)*(z3-z1)).toDouble()).toFloat()
        val v = floatArrayOf(x1,y,z1, x2,y,z2, x3,y,z3, x2,y,z2, x4,y,z4, x3,y,z3)
        val t = floatArrayOf(0f,0f, w1*2,0f, 0f,w2*2, w1*2,0f, w1*2,w2*2, 0f,w2*2)
        renderTris(vm, pm, v, t, r, g, b)
    }

    /**
     * Vertex and UV buffers are allocated on every call. The MVP is projection × view, with no
     * model matrix. Afterwards culling is enabled and blending is disabled, whatever their state
     * was before.
     */
    private fun renderTris(vm: FloatArray, pm: FloatArray, vertices: FloatArray, texCoords: FloatArray, r: Float, g: Float, b: Float) {
        GLES20.glUseProgram(program)
        val vb = java.nio.ByteBuffer.allocateDirect(vertices.size * 4).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer().put(vertices).apply { position(0) }
        val tb = java.nio.ByteBuffer.allocateDirect(texCoords.size * 4).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer().put(texCoords).apply { position(0) }
        val mvp = FloatArray(16); android.opengl.Matrix.multiplyMM(mvp, 0, pm, 0, vm, 0)
        GLES20.glUniformMatrix4fv(matrixUniform, 1, false, mvp, 0)
        GLES20.glUniform4f(colorUniform, r, g, b, 1f)
        bindTextures()
        GLES20.glEnableVertexAttribArray(positionAttrib); GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 0, vb)
        GLES20.glEnableVertexAttribArray(texCoordAttrib); GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, tb)
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertices.size / 3)
        GLES20.glEnable(GLES20.GL_CULL_FACE)
        GLES20.glDisableVertexAttribArray(positionAttrib); GLES20.glDisableVertexAttribArray(texCoordAttrib)
    }

    /**
     * Texture units 0–4 follow the sampler order albedo, height, normal, roughness, specular. Each
     * sampler uniform is pointed at its unit.
     */
    private fun bindTextures() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0); GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, albedoTextureId); GLES20.glUniform1i(albedoUniform, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1); GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, heightTextureId); GLES20.glUniform1i(heightUniform, 1)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2); GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, normalMapId); GLES20.glUniform1i(normalUniform, 2)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3); GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, roughnessTextureId); GLES20.glUniform1i(roughnessUniform, 3)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4); GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, specularTextureId); GLES20.glUniform1i(specularUniform, 4)
    }

    /**
     * Matches doors and windows by wallSegmentIndex. Their two points are projected onto the
     * segment and clamped to 0..1. Doors span from the floor to height; windows span bottomHeight
     * to bottomHeight + windowHeight. Sorting by startPos is what the left-to-right walk relies
     * on.
     */
    private fun findOpenings(idx: Int, s: Triple<Float,Float,Float>, e: Triple<Float,Float,Float>, doors: List<DoorData>, windows: List<WindowData>): List<Opening> {
        val o = mutableListOf<Opening>(); val dx = e.first - s.first; val dz = e.third - s.third; val len = Math.sqrt((dx*dx+dz*dz).toDouble()).toFloat(); if (len < 0.01f) return o
        val ux = (e.first - s.first)/len; val uz = (e.third - s.third)/len
        doors.filter{ it.wallSegmentIndex == idx }.forEach{ d -> val p1 = projectOnWall(s, ux, uz, len, d.point1).coerceIn(0f, 1f); val p2 = projectOnWall(s, ux, uz, len, d.point2).coerceIn(0f, 1f); o.add(Opening(minOf(p1,p2), maxOf(p1,p2), 0f, d.height, Opening.Type.DOOR)) }
        windows.filter{ it.wallSegmentIndex == idx }.forEach{ w -> val p1 = projectOnWall(s, ux, uz, len, w.point1).coerceIn(0f, 1f); val p2 = projectOnWall(s, ux, uz, len, w.point2).coerceIn(0f, 1f); o.add(Opening(minOf(p1,p2), maxOf(p1,p2), w.bottomHeight, w.bottomHeight + w.windowHeight, Opening.Type.WINDOW)) }
        return o.sortedBy { it.startPos }
    }
    /**
     * Returns the projected distance divided by length. With s at the origin and a wall of length
     * 4 along x, a point at x=1 gives 0.25. Points beyond either end give values below 0 or above
     * 1.
     */
    private fun projectOnWall(s: Triple<Float,Float,Float>, ux: Float, uz: Float, len: Float, pt: Point3D): Float {
        return ((pt.x - s.first) * ux + (pt.z - s.third) * uz) / len
    }
    /**
     * For each corner, averages the left normals of the incoming and outgoing edges, then
     * normalizes the result. The 0.001 floor keeps duplicate points from dividing by zero.
     */
    private fun calculatePerpendiculars(points: List<Triple<Float, Float, Float>>): List<Pair<Float, Float>> {
        val n = points.size
        val perpendiculars = mutableListOf<Pair<Float, Float>>()
        for (i in 0 until n) {
            val p0 = points[(i - 1 + n) % n]
            val p1 = points[i]
            val p2 = points[(i + 1) % n]

            val dx1 = p1.first - p0.first
            val dz1 = p1.third - p0.third
            val len1 = Math.sqrt((dx1 * dx1 + dz1 * dz1).toDouble()).toFloat()
            val ux1 = dx1 / maxOf(len1, 0.001f)
            val uz1 = dz1 / maxOf(len1, 0.001f)

            val dx2 = p2.first - p1.first
            val dz2 = p2.third - p1.third
            val len2 = Math.sqrt((dx2 * dx2 + dz2 * dz2).toDouble()).toFloat()
            val ux2 = dx2 / maxOf(len2, 0.001f)
            val uz2 = dz2 / maxOf(len2, 0.001f)

            var nx = (-uz1 - uz2) * 0.5f
            var nz = (ux1 + ux2) * 0.5f
            val nm = Math.sqrt((nx * nx + nz * nz).toDouble()).toFloat()
            
            if (nm > 0.001f) {
                nx /= nm
                nz /= nm
                // Miter scale for the corner, limited to avoid spikes at sharp angles
                val scale = (1.0 / Math.sqrt((1f + ux1 * ux2 + uz1 * uz2) / 2.0)).toFloat().coerceIn(1.0f, 3.0f)
                perpendiculars.add(Pair(nx * scale, nz * scale))
            } else {
                // When the edges reverse, the averaged normal vanishes, so the incoming edge's
                // left normal is used without miter scaling.
                perpendiculars.add(Pair(-uz1, ux1))
            }
        }
        return perpendiculars
    }
    /**
     * Returns the handle right after compiling. createOnGlThread attaches it before linking.
     */
    private fun loadShader(type: Int, code: String): Int = GLES20.glCreateShader(type).also { GLES20.glShaderSource(it, code); GLES20.glCompileShader(it) }
}
