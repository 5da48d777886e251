package com.syrotor.app.ar.rendering

import android.content.Context
import android.graphics.Bitmap

/**
 * Dibuja un ObjModel suelto (sin ancla ARCore) en una posición del mundo del visor 3D, con
 * [Obj3DRenderer.drawAtPosition]: escalado desde su caja envolvente a las medidas del catálogo.
 * Solo usa el albedo; un objeto seleccionado se tiñe de amarillo.
 */
class Obj3DRendererFreestanding {

    private val renderer = Obj3DRenderer()

    fun createOnGlThread(context: Context) = renderer.createOnGlThread(context)

    fun loadModel(model: ObjModel) = renderer.loadModel(model)

    fun loadTexturesFromBitmaps(
        albedo: Bitmap?,
        normal: Bitmap?,
        ao: Bitmap?,
        roughness: Bitmap?,
        metallic: Bitmap?,
        height: Bitmap?
    ) = renderer.loadTexturesFromBitmaps(albedo, normal, ao, roughness, metallic, height)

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
        if (isSelected) renderer.drawAtPosition(viewMatrix, projMatrix, x, y, z, rotationY, width, height, depth, 1f, 0.9f, 0.3f)
        else renderer.drawAtPosition(viewMatrix, projMatrix, x, y, z, rotationY, width, height, depth)
    }
}
