package com.syrotor.app.ar

import android.graphics.Bitmap
import com.syrotor.app.ar.model.MaterialSueloItem

/** Descarga el mapa Albedo de un [MaterialSueloItem]. Prueba fullImagenAlbedo primero, luego fullImagenDelante. */
internal suspend fun Ver3dFragmentWrapper.downloadSueloAlbedo(item: MaterialSueloItem): Bitmap? {
    // Falls back to the front image only when the albedo download yields null.
    return downloadBitmap(item.fullImagenAlbedo) ?: downloadBitmap(item.fullImagenDelante)
}
