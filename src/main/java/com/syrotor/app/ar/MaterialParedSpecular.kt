package com.syrotor.app.ar

import android.graphics.Bitmap
import com.syrotor.app.ar.model.MaterialParedItem

/** Descarga el mapa especular/metálico de un [MaterialParedItem]. */
internal suspend fun Ver3dFragmentWrapper.downloadParedSpecular(item: MaterialParedItem): Bitmap? {
    // No fallback image: a null from downloadBitmap is returned as is.
    return downloadBitmap(item.fullImagenSpecularMetallic)
}
