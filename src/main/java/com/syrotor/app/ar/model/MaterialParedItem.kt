/*
 * Holds one wall-material catalogue entry decoded with kotlinx.serialization; every field except
 * id has a default, so JSON missing those keys still decodes. The getters below are recomputed on
 * each read: each joins BASE to a stored file name and passes the result through serverUrl.
 */
package com.syrotor.app.ar.model

import com.syrotor.shared.data.network.serverUrl

import kotlinx.serialization.Serializable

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
    // Ruta base del catálogo (companion no privado: kotlinx.serialization busca en él serializer())
    companion object {
        /**
         * Joined directly in front of each file name, so "wood.png" becomes BASE + "wood.png"
         * before serverUrl.
         */
        private const val BASE =
            "https://assets.example/catalogo/"
    }

    // Mapas de textura opcionales → null si faltan
    val fullImagenAlbedo:           String? get() = imagen_albedo?.let  { serverUrl(BASE + it) }
    /**
     * A null field stays null, but an empty string still gets a URL, unlike the main image below.
     */
    val fullImagenHeightDisplacement:String? get() = imagen_height_displacement?.let { serverUrl(BASE + it) }
    val fullImagenNormalMap:        String? get() = imagen_normal_map?.let        { serverUrl(BASE + it) }
    val fullImagenAo:               String? get() = imagen_ao?.let                { serverUrl(BASE + it) }
    val fullImagenRoughness:        String? get() = imagen_roughness?.let         { serverUrl(BASE + it) }
    val fullImagenSpecularMetallic: String? get() = imagen_specular_metallic?.let { serverUrl(BASE + it) }

    // Imagen principal → null si está vacía
    val fullImagenDelante: String? get() = imagen.takeIf { it.isNotEmpty() }?.let { serverUrl(BASE + it) }
}
