package com.syrotor.app.ar

import android.graphics.Bitmap
import com.syrotor.app.ar.model.MaterialSueloItem

/** Descarga el mapa de normales de un [MaterialSueloItem]. */
internal suspend fun Ver3dFragmentWrapper.downloadSueloNormal(item: MaterialSueloItem): Bitmap? {
    // No fallback image: a null from downloadBitmap is returned as is.
    return downloadBitmap(item.fullImagenNormalMap)
}
