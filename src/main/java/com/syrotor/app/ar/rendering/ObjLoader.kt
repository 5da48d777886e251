/*
 * Downloads OBJ text from a URL and converts it into flat vertex arrays for drawing. loadFromUrl
 * reads the whole response body and passes it to parseObj. It returns the model, or any thrown
 * exception, wrapped in a Result. parseObj first collects positions, normals, texture coordinates
 * and triangulated faces, then expands each triangle corner into its own output entry.
 */
package com.syrotor.app.ar.rendering

import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL

object ObjLoader {
    private const val TAG = "ObjLoader"

    fun loadFromUrl(url: String?): Result<ObjModel> {
        if (url.isNullOrEmpty()) {
            return Result.failure(IllegalArgumentException("URL vacía"))
        }

        return try {
            Log.d(TAG, "Cargando modelo desde: $url")
            // Both timeouts are in milliseconds, so connecting and each read may take up to ten
            // seconds.
            val obj = URL(url).openConnection().apply {
                connectTimeout = 10_000
                readTimeout = 10_000
            }.getInputStream().use { BufferedReader(InputStreamReader(it)).readText() }

            val model = parseObj(obj)
            Log.d(TAG, "✅ Modelo cargado — vértices=${model.vertices.size / 3} índices=${model.indices.size}")
            Result.success(model)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error cargando $url", e)
            Result.failure(e)
        }
    }

    private fun parseObj(objText: String): ObjModel {
        data class FaceVertex(val v: Int, val vt: Int, val vn: Int)

        val vertices = mutableListOf<FloatArray>()
        val normals = mutableListOf<FloatArray>()
        val texCoords = mutableListOf<FloatArray>()
        val indices = mutableListOf<Triple<FaceVertex, FaceVertex, FaceVertex>>()

        // A line with an unknown keyword or too few fields adds nothing, and a value that fails to
        // parse skips only that line.
        objText.lines().forEach { line ->
            val parts = line.trim().split("\\s+".toRegex())
            if (parts.isEmpty()) return@forEach

            try {
                when (parts.firstOrNull()) {
                    "v" -> if (parts.size >= 4) {
                        vertices += floatArrayOf(parts[1].toFloat(), parts[2].toFloat(), parts[3].toFloat())
                    }
                    "vn" -> if (parts.size >= 4) {
                        normals += floatArrayOf(parts[1].toFloat(), parts[2].toFloat(), parts[3].toFloat())
                    }
                    "vt" -> if (parts.size >= 3) {
                        // The V coordinate is flipped, so 0.25 is stored as 0.75.
                        texCoords += floatArrayOf(parts[1].toFloat(), 1f - parts[2].toFloat())
                    }
                    "f" -> {
                        val face = parts.drop(1).map { token ->
                            val vertexIndices = token.split("/")
                            // OBJ indices start at 1 and are shifted to 0-based. A missing or
                            // unparsable position or normal index becomes 0, and a missing texture
                            // index becomes -1.
                            val v = vertexIndices.getOrNull(0)?.toIntOrNull()?.minus(1) ?: 0
                            val vt = vertexIndices.getOrNull(1)?.toIntOrNull()?.minus(1) ?: -1
                            val vn = vertexIndices.getOrNull(2)?.toIntOrNull()?.minus(1) ?: 0
                            FaceVertex(v, vt, vn)
                        }
                        // Fan triangulation from the first corner: a quad a b c d yields (a,b,c)
                        // and (a,c,d), and fewer than three corners yield nothing.
                        for (i in 1 until face.lastIndex) {
                            indices += Triple(face[0], face[i], face[i + 1])
                        }
                    }
                }
            } catch (e: NumberFormatException) {
                Log.v(TAG, "Línea ignorada: $line")
            }
        }

        val finalVertices = mutableListOf<Float>()
        val finalNormals = mutableListOf<Float>()
        val finalTexCoords = mutableListOf<Float>()
        val finalIndices = mutableListOf<Int>()

        indices.forEach { (v0, v1, v2) ->
            listOf(v0, v1, v2).forEach { faceVertex ->
                finalIndices += finalIndices.size
                // Out-of-range lookups fall back to defaults: the origin as position, an
                // up-pointing normal (0,1,0), and texture coordinate (0,0).
                vertices.getOrElse(faceVertex.v) { floatArrayOf(0f, 0f, 0f) }.also {
                    finalVertices += it[0]; finalVertices += it[1]; finalVertices += it[2]
                }
                normals.getOrElse(faceVertex.vn) { floatArrayOf(0f, 1f, 0f) }.also {
                    finalNormals += it[0]; finalNormals += it[1]; finalNormals += it[2]
                }
                texCoords.getOrElse(if (faceVertex.vt >= 0) faceVertex.vt else -1) { floatArrayOf(0f, 0f) }.also {
                    finalTexCoords += it[0]; finalTexCoords += it[1]
                }
            }
        }

        // The arrays stay parallel, with three position floats, three normal floats and two
        // texture floats per vertex.
        return ObjModel(
            vertices = finalVertices.toFloatArray(),
            normals = finalNormals.toFloatArray(),
            texCoords = finalTexCoords.toFloatArray(),
            indices = finalIndices.toIntArray()
        )
    }
}
