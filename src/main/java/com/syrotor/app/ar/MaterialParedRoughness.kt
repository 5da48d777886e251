package com.syrotor.app.ar

import android.graphics.Bitmap
import com.syrotor.app.ar.model.MaterialParedItem

/** Descarga el mapa de rugosidad de un [MaterialParedItem]. */
internal suspend fun Ver3dFragmentWrapper.downloadParedRoughness(item: MaterialParedItem): Bitmap? {
    // No fallback image: a null from downloadBitmap is returned as is.
    return downloadBitmap(item.fullImagenRoughness)
}
