package com.syrotor.app.ar.rendering

import android.content.Context
import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.model.RoomSurfacePoint
import kotlin.Triple

/**
 * Renderiza los puntos de ancla existentes en una superficie 3D.
 *
 * Usa [AnchorPointRenderer], que puede orientar los puntos según la
 * dirección de la pared.
 */
class SurfacePointRenderer {

    private val anchorRenderer = AnchorPointRenderer()

    fun createOnGlThread(context: Context) {
        anchorRenderer.createOnGlThread(context)
    }

    fun drawSurfacePoint(
        viewMatrix:  FloatArray,
        projMatrix:  FloatArray,
        point:       RoomSurfacePoint,
        wallNormal:  Triple<Float, Float, Float>? = null   // para alinear puntos en paredes
    ) {
        // Wall points are flagged so the anchor renderer can orient them, using wallNormal when it
        // is given.
        val isWall = point.surfaceTypeEnum == RoomSurfacePoint.SurfaceType.WALL

        // With no anchorType the colour falls back to green. The alpha byte is ignored and RGB
        // come from the low 24 bits, so 0x4C becomes 76/255 ≈ 0.30.
        val colorInt = point.anchorType?.color ?: 0xFF4CAF50.toInt()
        val r = ((colorInt shr 16) and 0xFF) / 255f
        val g = ((colorInt shr 8)  and 0xFF) / 255f
        val b = (colorInt and 0xFF)          / 255f

        // Opacidad y tamaño: más opaco y grande si disponible, tenue y pequeño si no
        val alpha     = if (!point.isAvailable()) 0.5f else 0.85f
        val pointSize = if (!point.isAvailable()) 18f  else 28f

        // A null wallNormal is passed through unchanged.
        anchorRenderer.drawAnchorPoint(
            viewMatrix  = viewMatrix,
            projMatrix  = projMatrix,
            worldX      = point.position.x,
            worldY      = point.position.y,
            worldZ      = point.position.z,
            isOnWall    = isWall,
            colorR      = r,
            colorG      = g,
            colorB      = b,
            colorA      = alpha,
            wallNormal  = wallNormal,
            pointSize   = pointSize
        )
    }
}
