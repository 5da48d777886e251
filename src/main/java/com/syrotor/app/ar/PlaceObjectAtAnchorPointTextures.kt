/*
 * Downloads a catalogue item's six texture maps one after another, then hands all of them to the
 * renderer on the GL thread.
 */
package com.syrotor.app.ar

import com.syrotor.app.ar.rendering.Obj3DRenderer
import com.syrotor.shared.data.model.CatalogoItem

class PlaceObjectAtAnchorPointTextures(
    private val item: CatalogoItem,
    private val fragment: ArDepthFragment,
    private val renderer: Obj3DRenderer
) {
    suspend fun run() {
        // The downloads run in sequence in this suspend function with no try, so an exception from
        // any of them propagates to the caller and no textures are loaded.
        val albedoBitmap = ArDepthFragment.downloadBitmap(item.fullImagenAlbedo)
        val normalBitmap = ArDepthFragment.downloadBitmap(item.fullImagenNormalMap)
        val aoBitmap = ArDepthFragment.downloadBitmap(item.fullImagenAo)
        val roughnessBitmap = ArDepthFragment.downloadBitmap(item.fullImagenRoughness)
        val specularBitmap = ArDepthFragment.downloadBitmap(item.fullImagenSpecularMetallic)
        val displacementBitmap = ArDepthFragment.downloadBitmap(item.fullImagenHeightDisplacement)

        // The lambda captures the six bitmaps and uploads them together in one call.
        fragment.runOnGlThread {
            renderer.loadTexturesFromBitmaps(
                albedoBitmap,
                normalBitmap,
                aoBitmap,
                roughnessBitmap,
                specularBitmap,
                displacementBitmap
            )
        }
    }
}
