/*
 * Draws assigned spaces as translucent colored polygons with an outline, and spaces still being
 * traced as open polylines. Public methods turn a packed RGB int into float channels and pick an
 * alpha, then hand point lists to the fill and outline helpers, which build flat xyz arrays for
 * renderPrimitive. renderPrimitive does all GL work per call: it combines projection × view with
 * no model matrix, so points are world coordinates, sets blending and draws. The fill is always
 * drawn before the outline so the outline blends over it. createOnGlThread must run on the GL
 * thread before any draw.
 */
package com.syrotor.app.ar.rendering

import android.content.Context
import android.opengl.GLES20
import android.opengl.Matrix
import com.syrotor.app.ar.model.AssignedSpace
import com.syrotor.shared.data.model.Point3D
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Renderiza espacios asignados como polígonos semitransparentes en 3D.
 * Usa color uniforme + alpha blending.
 */
class AssignedSpaceRenderer {

    /**
     * Zero until createOnGlThread runs; all three handles belong to this program.
     */
    private var program: Int = 0
    private var mvpHandle: Int = 0
    private var posHandle: Int = 0
    private var colHandle: Int = 0

    private val VERT = """
uniform mat4 u_MVP;
attribute vec4 a_Position;
void main() { gl_Position = u_MVP * a_Position; }"""

    private val FRAG = """
precision mediump float;
uniform vec4 u_Color;
void main() { gl_FragColor = u_Color; }"""

    fun createOnGlThread(context: Context) {
        program   = ShaderUtil.createProgram(VERT, FRAG)
        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVP")
        posHandle = GLES20.glGetAttribLocation (program, "a_Position")
        colHandle = GLES20.glGetUniformLocation(program, "u_Color")
    }

    fun drawAssignedSpace(
        viewMatrix: FloatArray,
        projMatrix: FloatArray,
        space: AssignedSpace,
        isPreview: Boolean = false
    ) {
        // Fewer than three corners encloses no area, so nothing is drawn.
        if (space.corners.size < 3) return
        val color = space.anchorType.color
        // Only the low 24 bits are read; the int's alpha byte is ignored. Example: 0xFF4CAF50
        // gives r 76/255 ≈ 0.30, g 175/255 ≈ 0.69, b 80/255 ≈ 0.31.
        val r = (color shr 16 and 0xFF) / 255f
        val g = (color shr  8 and 0xFF) / 255f
        val b = (color        and 0xFF) / 255f
        // Previews use a lighter fill (0.30) than committed spaces (0.55); the outline stays at
        // 0.9 in both cases.
        val a = if (isPreview) 0.30f else 0.55f

        drawPolygonFill(viewMatrix, projMatrix, space.corners, r, g, b, a)
        drawPolygonOutline(viewMatrix, projMatrix, space.corners, r, g, b, 0.9f, 4f)
    }

    fun drawPartialSpace(
        viewMatrix: FloatArray,
        projMatrix: FloatArray,
        points: List<Point3D>,
        color: Int
    ) {
        // A single point forms no segment, so nothing is drawn.
        if (points.size < 2) return
        val r = (color shr 16 and 0xFF) / 255f
        val g = (color shr  8 and 0xFF) / 255f
        val b = (color        and 0xFF) / 255f

        // Two points get only a line; three or more also get a faint 0.25 fill.
        if (points.size >= 3) {
            drawPolygonFill(viewMatrix, projMatrix, points, r, g, b, 0.25f)
        }
        // closePath is false, so the last point is not joined back to the first while the space is
        // still being traced.
        drawPolygonOutline(viewMatrix, projMatrix, points, r, g, b, 0.80f, 3f, closePath=false)
    }

    // ── Helpers privados ──────────────────────────────────────────────────

    private fun drawPolygonFill(
        viewMatrix: FloatArray,
        projMatrix: FloatArray,
        pts: List<Point3D>,
        r: Float, g: Float, b: Float, a: Float
    ) {
        // The centroid is the plain average of the points, summed in Double to limit float
        // rounding. Example: square corners (0,0,0), (2,0,0), (2,0,2), (0,0,2) give (1,0,1).
        val cx = pts.sumOf { it.x.toDouble() }.toFloat() / pts.size
        val cy = pts.sumOf { it.y.toDouble() }.toFloat() / pts.size
        val cz = pts.sumOf { it.z.toDouble() }.toFloat() / pts.size
        val vl = mutableListOf<Float>()
        // Emits one triangle per edge, centroid first, so n points give 3n vertices; the square
        // above gives 12 vertices and 36 floats. For a convex outline these triangles tile it
        // exactly.
        for (i in pts.indices) {
            // The modulo wraps the last edge back to the first point.
            val p1 = pts[i]; val p2 = pts[(i+1) % pts.size]
            vl.add(cx); vl.add(cy); vl.add(cz)
            vl.add(p1.x); vl.add(p1.y); vl.add(p1.z)
            vl.add(p2.x); vl.add(p2.y); vl.add(p2.z)
        }
        renderPrimitive(viewMatrix, projMatrix, vl.toFloatArray(),
            GLES20.GL_TRIANGLES, r, g, b, a, 1f)
    }

    private fun drawPolygonOutline(
        viewMatrix: FloatArray,
        projMatrix: FloatArray,
        pts: List<Point3D>,
        r: Float, g: Float, b: Float, a: Float,
        lineWidth: Float,
        closePath: Boolean = true
    ) {
        val vl = mutableListOf<Float>()
        pts.forEach { vl.add(it.x); vl.add(it.y); vl.add(it.z) }
        // Repeating the first point closes the line strip; with fewer than three points it stays
        // open.
        if (closePath && pts.size >= 3) {
            vl.add(pts[0].x); vl.add(pts[0].y); vl.add(pts[0].z)
        }
        renderPrimitive(viewMatrix, projMatrix, vl.toFloatArray(),
            GLES20.GL_LINE_STRIP, r, g, b, a, lineWidth)
    }

    private fun renderPrimitive(
        viewMatrix: FloatArray,
        projMatrix: FloatArray,
        arr: FloatArray,
        mode: Int,
        r: Float, g: Float, b: Float, a: Float,
        lineWidth: Float
    ) {
        // Returns before touching any GL state when there is nothing to draw.
        if (arr.isEmpty()) return
        val mvp = FloatArray(16)
        Matrix.multiplyMM(mvp, 0, projMatrix, 0, viewMatrix, 0)
        val buf = toBuffer(arr)

        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glUniform4f(colHandle, r, g, b, a)

        GLES20.glEnableVertexAttribArray(posHandle)
        GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 0, buf)

        // Line width applies only to line modes, so the 1f passed for fills has no effect; the
        // device's supported width range can limit it.
        if (mode == GLES20.GL_LINE_LOOP || mode == GLES20.GL_LINE_STRIP) {
            GLES20.glLineWidth(lineWidth)
        }
        // Each vertex is three floats, so the vertex count is arr.size / 3.
        GLES20.glDrawArrays(mode, 0, arr.size / 3)
        GLES20.glDisableVertexAttribArray(posHandle)
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /**
     * Copies into a direct native-order buffer and rewinds it to 0 so GL reads from the start.
     */
    private fun toBuffer(arr: FloatArray) =
        ByteBuffer.allocateDirect(arr.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .apply { put(arr); position(0) }
}
