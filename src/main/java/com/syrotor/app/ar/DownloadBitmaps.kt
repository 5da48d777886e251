/*
 * Downloads a catalog item's six texture images one after another, each call suspending in turn,
 * and packs them into a BitmapBundle.
 */
package com.syrotor.app.ar

import com.syrotor.app.ar.rendering.BitmapBundle
import com.syrotor.shared.data.model.CatalogoItem

internal suspend fun Ver3dFragmentWrapper.downloadBitmaps(item: CatalogoItem): BitmapBundle {
    val albedo = downloadBitmap(item.fullImagenAlbedo)
    val ao = downloadBitmap(item.fullImagenAo)
    val normal = downloadBitmap(item.fullImagenNormalMap)
    val roughness = downloadBitmap(item.fullImagenRoughness)
    val specular = downloadBitmap(item.fullImagenSpecularMetallic)
    val height = downloadBitmap(item.fullImagenHeightDisplacement)
    // Arguments are positional and normal comes before ao here, unlike the download order, so keep
    // them matched to the BitmapBundle parameters.
    return BitmapBundle(albedo, normal, ao, roughness, specular, height)
}
