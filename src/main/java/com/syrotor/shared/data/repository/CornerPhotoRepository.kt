/*
 * Wraps the corner-photo endpoints of a 3D space in suspend calls that list, upload and delete
 * photos through a shared HttpClient. Each request reads the token from SessionStorage at call
 * time and sends it as a bearer header. Each method returns a Result, so exceptions thrown inside
 * reach callers as failed values.
 */
package com.syrotor.shared.data.repository

import com.syrotor.shared.data.network.serverUrl

import com.syrotor.shared.data.model.CornerPhotoRemota
import com.syrotor.shared.data.model.CornerPhotosResponse
import com.syrotor.shared.data.model.UploadCornerPhotoResponse
import com.syrotor.shared.data.network.SessionStorage
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess

class CornerPhotoRepository(
    private val client: HttpClient,
    private val session: SessionStorage,
) {

    /**
     * Falls back to an empty string when no token is stored, so the header then carries "Bearer "
     * with no token after it.
     */
    private fun token() = session.getToken() ?: ""

    /** GET /api/espacios3d/{id}/fotos-esquina */
    suspend fun getFotos(roomId: String): Result<List<CornerPhotoRemota>> = runCatching {
        val response = client.get(serverUrl("https://api.example/api/espacios3d/$roomId/fotos-esquina")) {
            header(HttpHeaders.Authorization, "Bearer ${token()}")
        }.body<CornerPhotosResponse>()
        // Only the photo list is returned; the rest of the response wrapper is dropped.
        response.fotos
    }

    /**
     * POST /api/espacios3d/{id}/fotos-esquina
     *
     * @param roomId      id del espacio 3D en el backend.
     * @param cornerIndex índice de esquina.
     * @param jpegBytes   bytes JPEG ya comprimidos.
     */
    suspend fun uploadFoto(
        roomId: String,
        cornerIndex: Int,
        jpegBytes: ByteArray,
    ): Result<CornerPhotoRemota> = runCatching {
        // Builds two form parts: the corner index as text, and the JPEG bytes under "foto" with a
        // file name taken from the index, e.g. index 3 gives foto_3.jpg.
        val multipart = formData {
            append("corner_index", cornerIndex.toString())
            append("foto", jpegBytes, Headers.build {
                append(HttpHeaders.ContentType, "image/jpeg")
                append(HttpHeaders.ContentDisposition, "filename=\"foto_$cornerIndex.jpg\"")
            })
        }

        val response = client.request(serverUrl("https://api.example/api/espacios3d/$roomId/fotos-esquina")) {
            method = HttpMethod.Post
            setBody(MultiPartFormDataContent(multipart))
            header(HttpHeaders.Authorization, "Bearer ${token()}")
            header(HttpHeaders.Accept, "application/json")
        }

        // A non-success status is thrown as an exception, which runCatching turns into a failed
        // Result.
        if (!response.status.isSuccess()) {
            // If reading the error body also fails, an empty string is used, so the status is
            // still reported.
            val rawBody = runCatching { response.bodyAsText() }.getOrDefault("")
            val safe = rawBody.take(200)
            // The size uses integer division, so 1536 bytes reports as 1 KB and anything under
            // 1024 bytes as 0 KB.
            throw Exception(
                "HTTP ${response.status.value} (índice=$cornerIndex, " +
                    "${jpegBytes.size / 1024} KB): $safe"
            )
        }

        val body = response.body<UploadCornerPhotoResponse>()
        // A success reply that carries no photo is still treated as a failure.
        body.foto ?: throw Exception("El servidor aceptó la subida pero no devolvió la foto")
    }

    /** DELETE /api/espacios3d/{id}/fotos-esquina/{foto_id} */
    suspend fun deleteFoto(roomId: String, fotoId: Int): Result<Unit> = runCatching {
        client.delete(serverUrl("https://api.example/api/espacios3d/$roomId/fotos-esquina/$fotoId")) {
            header(HttpHeaders.Authorization, "Bearer ${token()}")
        }
        Unit
    }
}
