/*
 * Describes one floor material from the catalogue as a serializable record. Its computed
 * properties turn the relative image and texture-map paths into full URLs by putting the shared
 * prefix in front and passing the result through serverUrl.
 */
package com.syrotor.app.ar.model

import com.syrotor.shared.data.network.serverUrl

import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so it is the one key the JSON must contain. precio is kept as text.
 */
@Serializable
data class MaterialSueloItem(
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
    /**
     * These are recomputed on every read. Only a null path gives null; an empty path is still
     * prefixed.
     */
    val fullImagenAlbedo: String? get() = imagen_albedo?.let { serverUrl(BASE + it) }
    val fullImagenHeightDisplacement: String? get() = imagen_height_displacement?.let { serverUrl(BASE + it) }
    val fullImagenNormalMap: String? get() = imagen_normal_map?.let { serverUrl(BASE + it) }
    val fullImagenAo: String? get() = imagen_ao?.let { serverUrl(BASE + it) }
    val fullImagenRoughness: String? get() = imagen_roughness?.let { serverUrl(BASE + it) }
    val fullImagenSpecularMetallic: String? get() = imagen_specular_metallic?.let { serverUrl(BASE + it) }
    /**
     * imagen cannot be null, so an empty string is what marks it absent and maps to null.
     */
    val fullImagenDelante: String? get() = if (imagen.isNotEmpty()) serverUrl(BASE + imagen) else null

    // Not private: kotlinx.serialization looks up serializer() on the companion
    companion object {
        // Prefix for the catalogue's relative image paths
        private const val BASE = "https://catalog-host.example/catalogo/"
    }
}
