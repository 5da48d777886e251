/*
 * Models one store catalog item decoded with kotlinx.serialization, keeping the server's raw
 * fields and adding helpers that turn them into usable values. Asset getters build full addresses
 * by prefixing BASE_URL and passing the result through serverUrl. Int flags are read as booleans,
 * dimension and offset strings are parsed to floats with fallbacks, and a comma-separated field
 * becomes a list of AnchorType values.
 */
package com.syrotor.shared.data.model

import com.syrotor.shared.data.network.serverUrl

import kotlinx.serialization.Serializable

/**
 * Parameters without defaults (id through precio) must be present when decoding, while every
 * defaulted one may be missing from the input.
 */
@Serializable
data class CatalogoTiendaItem(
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
    val imagen_albedo: String? = null,
    val imagen_height_displacement: String? = null,
    val imagen_normal_map: String? = null,
    val imagen_ao: String? = null,
    val imagen_roughness: String? = null,
    val imagen_specular_metallic: String? = null,

    // Flags de movimiento y escalado
    val pegado_pared: Int = 0,
    val movible: Int = 1,
    val escala_alto: Int = 0,
    val escala_ancho: Int = 0,
    val escala_profundidad: Int = 0,

    // Campos de anclaje (con valor por defecto)
    val anclaje: String = "",
    val nombre_pach: String = "",
    val x_anchura: String? = null,
    val y_altura: String? = null,
    val z_profundidad: String? = null,
    val requiere_anclaje: Int = 0,
    val tipo_anclaje: String? = null,
    val anclaje_local_x: String? = null,
    val anclaje_local_y: String? = null,
    val anclaje_local_z: String? = null,
    val puntos_anclaje: String? = null,

    // Tienda del ítem, cuando el servidor la indica
    val storeId: Int? = null,
    val storeName: String? = null
) {
    // URLs completas
    val fullImagenDelante get() = serverUrl(BASE_URL + imagen_delante)
    /**
     * These getters recompute on each access and prefix even an empty field.
     */
    val fullImagenDerecha get() = serverUrl(BASE_URL + imagen_derecha)
    val fullImagenIzquierda get() = serverUrl(BASE_URL + imagen_izquierda)
    val fullImagenDetras get() = serverUrl(BASE_URL + imagen_detras)
    val fullImagenArriba get() = serverUrl(BASE_URL + imagen_arriba)
    val fullImagenAbajo get() = serverUrl(BASE_URL + imagen_abajo)
    val fullModelo3D get() = serverUrl(BASE_URL + modelo3D)
    /**
     * Nullable texture fields stay null rather than being prefixed.
     */
    val fullImagenAlbedo get() = imagen_albedo?.let { serverUrl(BASE_URL + it) }
    val fullImagenNormalMap get() = imagen_normal_map?.let { serverUrl(BASE_URL + it) }
    val fullImagenRoughness get() = imagen_roughness?.let { serverUrl(BASE_URL + it) }
    val fullImagenAo get() = imagen_ao?.let { serverUrl(BASE_URL + it) }
    val fullImagenSpecularMetallic get() = imagen_specular_metallic?.let { serverUrl(BASE_URL + it) }
    val fullImagenHeightDisplacement get() = imagen_height_displacement?.let { serverUrl(BASE_URL + it) }

    companion object {
        const val BASE_URL = "https://shop.example/catalogo/"
    }

    /**
     * Only a stored value of exactly 1 counts as true, so 2 or -1 read as false; movible defaults
     * to 1, so items are movable unless told otherwise.
     */
    fun isPegadoPared() = pegado_pared == 1
    fun isMovible() = movible == 1
    fun canScaleAlto() = escala_alto == 1
    fun canScaleAncho() = escala_ancho == 1
    fun canScaleProfundidad() = escala_profundidad == 1

    // Medidas por defecto cuando el valor falta o no es numérico
    fun getAnchura(): Float = x_anchura?.toFloatOrNull() ?: 0.5f
    /**
     * Null or unparsable text falls back, e.g. y_altura "abc" gives 1.0f while "2.4" gives 2.4f.
     */
    fun getAltura(): Float = y_altura?.toFloatOrNull() ?: 1.0f
    fun getProfundidad(): Float = z_profundidad?.toFloatOrNull() ?: 0.5f

    fun requiresAnchor(): Boolean = requiere_anclaje == 1

    /**
     * A null or empty field yields an empty list rather than an error.
     */
    fun getAnchorTypes(): List<AnchorType> {
        return if (tipo_anclaje.isNullOrEmpty()) {
            emptyList()
        } else {
            // Tokens are trimmed and lowercased before matching, and unknown ones are dropped; "
            // Ducha,inodoro_wc,sofa" gives [DUCHA, INODORO], and repeated tokens repeat in the
            // result.
            tipo_anclaje.split(",").mapNotNull { typeStr ->
                val lowerTypeStr = typeStr.trim().lowercase()
                when (lowerTypeStr) {
                    "inodoro_wc", "inodoro" -> AnchorType.INODORO
                    "ducha" -> AnchorType.DUCHA
                    "bidet" -> AnchorType.BIDET
                    "mueble" -> AnchorType.MUEBLE
                    else -> {
                        null
                    }
                }
            }
        }
    }

    /**
     * Returns a fresh x, y, z array where each missing or unparsable component becomes 0f.
     */
    fun getLocalAnchorOffset(): FloatArray {
        return floatArrayOf(
            anclaje_local_x?.toFloatOrNull() ?: 0f,
            anclaje_local_y?.toFloatOrNull() ?: 0f,
            anclaje_local_z?.toFloatOrNull() ?: 0f
        )
    }

    /**
     * Each constant pairs a display label with a color written as a hex Long literal and stored as
     * a signed Int through toInt.
     */
    enum class AnchorType(val displayName: String, val color: Int) {
        INODORO("Inodoro WC", 0xFF2196F3.toInt()),
        DUCHA("Ducha", 0xFF00BCD4.toInt()),
        BIDET("Bidet", 0xFF9C27B0.toInt()),
        MUEBLE("Mueble", 0xFF4CAF50.toInt())
    }
}
