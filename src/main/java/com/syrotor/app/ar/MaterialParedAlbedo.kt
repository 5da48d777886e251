package com.syrotor.app.ar

import android.graphics.Bitmap
import com.syrotor.app.ar.model.MaterialParedItem

/** Descarga el mapa Albedo de un [MaterialParedItem]. Prueba fullImagenAlbedo primero, luego fullImagenDelante. */
internal suspend fun Ver3dFragmentWrapper.downloadParedAlbedo(item: MaterialParedItem): Bitmap? {
    // Falls back to the front image only when the albedo download yields null.
    return downloadBitmap(item.fullImagenAlbedo) ?: downloadBitmap(item.fullImagenDelante)
}
