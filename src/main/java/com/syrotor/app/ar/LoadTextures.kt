/*
 * Downloads a catalogue item's six material maps, then hands them to the renderer on the GL
 * thread, where texture upload has to happen.
 */
package com.syrotor.app.ar

import com.syrotor.app.ar.ArDepthFragment.Companion.downloadBitmap
import com.syrotor.app.ar.rendering.Obj3DRenderer
import com.syrotor.shared.data.model.CatalogoItem

suspend fun loadTextures(
    catalogoItem: CatalogoItem,
    fragment: ArDepthFragment,
    renderer: Obj3DRenderer
) {

    // The downloads run one after another, so the total wait is the sum of all six. The fragment
    // companion's downloadBitmap is used here.
    val albedoBitmap = downloadBitmap(catalogoItem.fullImagenAlbedo)
    val normalBitmap = downloadBitmap(catalogoItem.fullImagenNormalMap)
    val aoBitmap = downloadBitmap(catalogoItem.fullImagenAo)
    val roughnessBitmap = downloadBitmap(catalogoItem.fullImagenRoughness)
    val specularBitmap = downloadBitmap(catalogoItem.fullImagenSpecularMetallic)
    val heightBitmap = downloadBitmap(catalogoItem.fullImagenHeightDisplacement)

    // The lambda captures all six bitmaps, so the renderer receives them only after every download
    // has returned.
    fragment.runOnGlThread {
        renderer.loadTexturesFromBitmaps(
            albedoBitmap,
            normalBitmap,
            aoBitmap,
            roughnessBitmap,
            specularBitmap,
            heightBitmap
        )
    }
}
