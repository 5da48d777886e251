/*
 * Fetches an image from a URL on the IO dispatcher and decodes it into a Bitmap.
 */
package com.syrotor.app.ar

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun downloadBitmap(url: String): Bitmap? = withContext(Dispatchers.IO) {
    try {
        val connection = URL(url).openConnection()
        connection.doInput = true
        connection.connect()
        // Closing the stream releases the connection, whether decoding succeeds or fails.
        connection.getInputStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        Log.e("ArDepthFragment", "Error descargando imagen: $url", e)
        // Any failure to open, connect or read is logged and turned into null. BitmapFactory also
        // yields null for data it cannot decode.
        null
    }
}
