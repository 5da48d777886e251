/*
 * Uploads each corner photo as its own multipart POST to the room's corner-photo endpoint, one
 * connection per photo, in list order. Each body carries a corner_index text field and a foto file
 * part named after that index. A failure on one photo is logged and the loop goes on to the next,
 * so the caller gets neither a result nor an exception.
 */
package com.syrotor.app.ar

import com.syrotor.shared.data.network.serverUrl

import android.util.Log

/**
 * Sube las fotos JPEG de las esquinas al backend usando multipart/form-data.
 */
internal fun uploadCornerPhotos(photos: List<Pair<Int, ByteArray>>, roomId: String, token: String) {
    photos.forEach { (cornerIndex, bytes) ->
        var conn: java.net.HttpURLConnection? = null
        try {
            // The boundary is built from the current millisecond clock. Its text must not occur
            // inside the JPEG bytes, or the body would be split at that point.
            val boundary = "----PlanBBoundary${System.currentTimeMillis()}"
            conn = (java.net.URL(
                serverUrl("https://backend.example/api/espacios3d/$roomId/fotos-esquina")
            ).openConnection() as java.net.HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                doInput = true
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            }
            java.io.DataOutputStream(conn.outputStream).use { out ->
                // campo corner_index
                out.writeBytes("--$boundary\r\n")
                out.writeBytes("Content-Disposition: form-data; name=\"corner_index\"\r\n\r\n")
                out.writeBytes("$cornerIndex\r\n")
                // campo foto
                out.writeBytes("--$boundary\r\n")
                out.writeBytes("Content-Disposition: form-data; name=\"foto\"; filename=\"punto_$cornerIndex.jpg\"\r\n")
                out.writeBytes("Content-Type: image/jpeg\r\n\r\n")
                out.write(bytes)
                // The CRLF ends the file part, and the boundary with two trailing dashes closes
                // the whole body.
                out.writeBytes("\r\n--$boundary--\r\n")
                out.flush()
            }
            // Reading the status completes the request; an error status counts as a failed upload.
            val code = conn.responseCode
            if (code !in 200..299) throw java.io.IOException("HTTP $code")
            Log.d("ArDepthFragment", "✅ Foto punto $cornerIndex subida (room: $roomId)")
        } catch (e: Exception) {
            Log.e("ArDepthFragment", "❌ Error subiendo foto punto $cornerIndex: ${e.message}")
        } finally {
            // Runs whether the upload succeeded or failed, so each photo's connection is released
            // before the next one is opened.
            conn?.disconnect()
        }
    }
}
