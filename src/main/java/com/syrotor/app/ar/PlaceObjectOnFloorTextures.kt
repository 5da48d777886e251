/*
 * Downloads a catalogue item's six texture maps in sequence and applies them to the renderer on
 * the GL thread, with separate error handling for the download stage and the GL upload stage.
 */
package com.syrotor.app.ar

import com.syrotor.app.ar.rendering.Obj3DRenderer
import com.syrotor.shared.data.model.CatalogoItem

class PlaceObjectOnFloorTextures(
    private val item: CatalogoItem,
    private val fragment: ArDepthFragment,
    private val renderer: Obj3DRenderer
) {
    suspend fun run() {
        // Exceptions from the downloads end up in the outer catch, while errors raised inside the
        // lambda are caught first by the inner try.
        try {
            // Descargar todas las texturas
            val albedoBitmap = ArDepthFragment.downloadBitmap(item.fullImagenAlbedo)
            val normalBitmap = ArDepthFragment.downloadBitmap(item.fullImagenNormalMap)
            val aoBitmap = ArDepthFragment.downloadBitmap(item.fullImagenAo)
            val roughnessBitmap = ArDepthFragment.downloadBitmap(item.fullImagenRoughness)
            val metallicBitmap = ArDepthFragment.downloadBitmap(item.fullImagenSpecularMetallic)
            val displacementBitmap = ArDepthFragment.downloadBitmap(item.fullImagenHeightDisplacement)

            // Aplicar texturas en GL Thread
            fragment.runOnGlThread {
                // A failed upload is only logged here and does not reach the outer handler or the
                // caller.
                try {
                    renderer.loadTexturesFromBitmaps(
                        albedoBitmap, normalBitmap, aoBitmap,
                        roughnessBitmap, metallicBitmap, displacementBitmap
                    )
                    // This success message is logged only when the texture load returned without
                    // throwing.
                    android.util.Log.d(
                        "ArDepthFragment",
                        "✅ Texturas aplicadas en GL Thread para ${item.nombre}"
                    )
                } catch (e: Exception) {
                    android.util.Log.e("ArDepthFragment", "❌ Error aplicando texturas en GL", e)
                }
            }

        } catch (e: Exception) {
            android.util.Log.e("ArDepthFragment", "❌ Error general en descarga de texturas", e)
        }
    }
}
