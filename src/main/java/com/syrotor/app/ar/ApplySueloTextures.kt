package com.syrotor.app.ar

import android.graphics.Bitmap
import android.widget.Toast
import com.syrotor.app.ar.model.MaterialSueloItem

/** Encola los mapas Albedo y Normal como textura del suelo en el renderer OpenGL, si este ya está inicializado. */
internal fun Ver3dFragmentWrapper.applySueloTextures(
    albedo: Bitmap?,
    normal: Bitmap?,
    item: MaterialSueloItem
) {
    // El renderer es lateinit: si aún no se ha inicializado no se aplica nada.
    val initializedRenderer = try {
        renderer
    } catch (e: UninitializedPropertyAccessException) {
        // Leaving early drops both bitmaps and shows no toast.
        return
    }
    initializedRenderer.queueFloorTextureSet(albedo, normal)
    // Requested after queueing, so the triggered frame can pick up the new textures.
    glSurface.requestRender()
    Toast.makeText(context, "Suelo: ${item.nombre}", Toast.LENGTH_SHORT).show()
}
