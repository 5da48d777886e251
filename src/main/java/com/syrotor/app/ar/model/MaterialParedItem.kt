package com.syrotor.app.ar.model

import com.syrotor.shared.data.network.serverUrl

import kotlinx.serialization.Serializable

/**
 * Only id is required when decoding, since every other field has a default; precio stays a string
 * defaulting to "0".
 */
@Serializable
data class MaterialParedItem(
    val id: Int,
    val categoria: String = "",
    val subcategoria: String = "",
    val nombre: String = "",
    val descripcion: String = "",
    val precio: String = "0",
    val imagen: String = "",
    val imagen_albedo: String? = null,
    val imagen_height_displacement: String? = null,
    val imagen_normal_map: String? = null,
    val imagen_ao: String? = null,
    val imagen_roughness: String? = null,
    val imagen_specular_metallic: String? = null,
    val nombre_pach: String = ""
) {
    // Ruta base del catálogo
    private companion object {
        /**
         * Paths are joined by plain concatenation, so a stored "x.png" becomes BASE followed by
         * "x.png" with nothing inserted between.
         */
        private const val BASE =
            "https://assets.example/catalogo/"
    }

    // Mapas de textura opcionales → null si faltan
    fun getFullImagenAlbedo():           String? = imagen_albedo?.let  { serverUrl(BASE + it) }
    /**
     * Only null maps to null here; an empty path still yields BASE alone.
     */
    fun getFullImagenHeightDisplacement():String? = imagen_height_displacement?.let { serverUrl(BASE + it) }
    fun getFullImagenNormalMap():        String? = imagen_normal_map?.let        { serverUrl(BASE + it) }
    fun getFullImagenAo():               String? = imagen_ao?.let                { serverUrl(BASE + it) }
    fun getFullImagenRoughness():        String? = imagen_roughness?.let         { serverUrl(BASE + it) }
    fun getFullImagenSpecularMetallic(): String? = imagen_specular_metallic?.let { serverUrl(BASE + it) }

    // Imagen principal → null si está vacía
    fun getFullImagenDelante(): String? = imagen.takeIf { it.isNotEmpty() }?.let { serverUrl(BASE + it) }
}
