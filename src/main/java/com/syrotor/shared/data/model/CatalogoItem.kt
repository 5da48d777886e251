/*
 * Describes one catalog entry decoded with kotlinx.serialization, where the constructor parameter
 * names are the JSON keys except the three dimension fields renamed via SerialName. Keys that are
 * absent fall back to the constructor defaults, so only the first six fields must be present. The
 * derived getters work from the stored raw fields: they prefix relative file paths with BASE_URL
 * and pass them through serverUrl, turn 0/1 integer flags into booleans, and parse the anchoring
 * strings into enums and a numeric offset. Nothing is cached, so every helper recomputes on each
 * call.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import com.syrotor.shared.data.network.serverUrl
import kotlinx.serialization.Serializable

@Serializable
data class CatalogoItem(
    val id: Int,
    val categoria: String,
    val subcategoria: String,
    val nombre: String,
    val descripcion: String,
    val precio: String,

    val imagen_delante: String = "",
    val imagen_derecha: String = "",
    val imagen_izquierda: String = "",
    val imagen_detras: String = "",
    val imagen_arriba: String = "",
    val imagen_abajo: String = "",

    val modelo3D: String = "",

    // PBR Textures
    val imagen_albedo: String? = null,
    val imagen_height_displacement: String? = null,
    val imagen_normal_map: String? = null,
    val imagen_ao: String? = null,
    val imagen_roughness: String? = null,
    val imagen_specular_metallic: String? = null,

    // Properties (0 or 1)
    val pegado_pared: Int = 0,
    val movible: Int = 1,
    val escala_alto: Int = 0,
    val escala_ancho: Int = 0,
    val escala_profundidad: Int = 0,

    // Measurements & Anchoring
    val anclaje: String = "",
    val nombre_pach: String = "",
    
    @SerialName("x_anchura")
    val xAnchura: Float = 0.5f,
    
    @SerialName("y_altura")
    val yAltura: Float = 1.0f,
    
    @SerialName("z_profundidad")
    val zProfundidad: Float = 0.5f,
    
    val requiere_anclaje: Int = 0,
    val tipo_anclaje: String? = null, // Comma-separated values (ej: "mueble,bidet")
    
    val anclaje_local_x: String? = null,
    val anclaje_local_y: String? = null,
    val anclaje_local_z: String? = null,
    val puntos_anclaje: String? = null
) {
    companion object {
        /**
         * Stored paths are appended directly after this trailing slash, so an imagen_delante of
         * "a.png" gives serverUrl(BASE_URL + "a.png").
         */
        const val BASE_URL = "https://catalog.example/catalogo/"
    }

    // Helper methods with full URLs
    val fullImagenDelante get() = serverUrl("$BASE_URL$imagen_delante")
    /**
     * These view getters always call serverUrl, even when the stored path is empty, which yields
     * the bare BASE_URL passed through serverUrl.
     */
    val fullImagenDerecha get() = serverUrl("$BASE_URL$imagen_derecha")
    val fullImagenIzquierda get() = serverUrl("$BASE_URL$imagen_izquierda")
    val fullImagenDetras get() = serverUrl("$BASE_URL$imagen_detras")
    val fullImagenArriba get() = serverUrl("$BASE_URL$imagen_arriba")
    val fullImagenAbajo get() = serverUrl("$BASE_URL$imagen_abajo")
    val fullModelo3D get() = serverUrl("$BASE_URL$modelo3D")
    
    /**
     * The PBR getters return null when the field is null, but an empty string is still prefixed
     * like the view getters.
     */
    val fullImagenAlbedo get() = imagen_albedo?.let { serverUrl("$BASE_URL$it") }
    val fullImagenNormalMap get() = imagen_normal_map?.let { serverUrl("$BASE_URL$it") }
    val fullImagenRoughness get() = imagen_roughness?.let { serverUrl("$BASE_URL$it") }
    val fullImagenAo get() = imagen_ao?.let { serverUrl("$BASE_URL$it") }
    val fullImagenSpecularMetallic get() = imagen_specular_metallic?.let { serverUrl("$BASE_URL$it") }
    val fullImagenHeightDisplacement get() = imagen_height_displacement?.let { serverUrl("$BASE_URL$it") }

    // Property helpers
    val isPegadoPared get() = pegado_pared == 1
    /**
     * A flag reads as true only when it is exactly 1, so any other stored value, such as 2 or -1,
     * reads as false.
     */
    fun isMovible() = movible == 1
    fun canScaleAlto() = escala_alto == 1
    fun canScaleAncho() = escala_ancho == 1
    fun canScaleProfundidad() = escala_profundidad == 1
    
    // Measurement helpers
    val anchura get() = xAnchura
    val altura get() = yAltura
    val profundidad get() = zProfundidad
    fun requiresAnchor() = requiere_anclaje == 1
    
    /**
     * Anchor type with its display name and color
     */
    enum class AnchorType(val displayName: String, val color: Int) {
        /**
         * The hex literals exceed Int.MAX_VALUE and are typed Long, so toInt() is needed to store
         * the ARGB value as a negative Int.
         */
        INODORO("Inodoro WC", 0xFF2196F3.toInt()),
        DUCHA("Ducha", 0xFF00BCD4.toInt()),
        BIDET("Bidet", 0xFF9C27B0.toInt()),
        MUEBLE("Mueble", 0xFF4CAF50.toInt())
    }

    /**
     * Get all valid AnchorType objects parsed from the tipo_anclaje CSV string
     */
    fun getAnchorTypes(): List<AnchorType> {
        // A null string and an empty string both give an empty list.
        val raw = tipo_anclaje ?: return emptyList()
        if (raw.isEmpty()) return emptyList()

        val types = mutableListOf<AnchorType>()
        // Each entry is trimmed and lowercased, unknown entries are skipped and duplicates are
        // kept in order, so " Inodoro,mueble,foo,MUEBLE" gives [INODORO, MUEBLE, MUEBLE].
        for (entry in raw.split(",")) {
            when (entry.trim().lowercase()) {
                "inodoro_wc", "inodoro" -> types.add(AnchorType.INODORO)
                "mueble" -> types.add(AnchorType.MUEBLE)
                "bidet" -> types.add(AnchorType.BIDET)
                "ducha" -> types.add(AnchorType.DUCHA)
            }
        }
        return types
    }
    /**
     * Get local anchor offset as [x, y, z] array
     */
    fun getLocalAnchorOffset(): FloatArray {
        // Each axis is parsed independently, and a null or non-numeric value becomes 0f, so "1.5",
        // null and "abc" give [1.5, 0, 0].
        return floatArrayOf(
            anclaje_local_x?.toFloatOrNull() ?: 0f,
            anclaje_local_y?.toFloatOrNull() ?: 0f,
            anclaje_local_z?.toFloatOrNull() ?: 0f
        )
    }
}
