/*
 * Describes a surface material for the AR scene as an RGBA base color plus a specular intensity
 * and exponent, and keeps a fixed catalog of six floor, five wall and three ceiling presets. Each
 * catalog property is a getter, so every read builds a new list of new instances with new color
 * arrays, and editing a returned array never reaches later reads. Because color is a FloatArray,
 * the generated equals and hashCode compare the array by reference, so two materials from separate
 * reads differ even with identical values. toArgbInt scales the first three channels to 0–255,
 * truncates and clamps them, and ignores the fourth; 0.70 gives 178 and 0.95 gives 242.
 */
package com.syrotor.app.ar.model

import android.graphics.Color

/**
 * Material de superficie con color base y parámetros especulares.
 *
 * Categorías:
 *   - floorMaterials   → superficies horizontales (suelo)
 *   - wallMaterials    → superficies verticales (muros)
 *   - ceilingMaterials → superficies horizontales altas (techo)
 */
data class TextureMaterial(
    val id:          String,
    val name:        String,
    val category:    SurfaceType,
    /** [R, G, B, A] base albedo color  (valores 0.0–1.0) */
    val color:       FloatArray  = floatArrayOf(1f, 1f, 1f, 1f),
    /** Intensidad especular */
    val specular:    Float       = 0.10f,
    /** Exponente especular */
    val shininess:   Float       = 10f
) {
    /**
     * Tags the kind of surface a material is meant for; every preset carries the value that
     * matches the catalog list it sits in. All presets are opaque with alpha 1 and keep the
     * default specular 0.10 and shininess 10, except marble, which raises them to 0.50 and 50, and
     * the bathroom tile, which raises specular to 0.30.
     */
    enum class SurfaceType { FLOOR, WALL, CEILING }

    // ──────────────────────────────────────────────────────────────────────────
    // Catálogo de materiales
    // ──────────────────────────────────────────────────────────────────────────
    companion object {

        // ── PISOS ──────────────────────────────────────────────────────────────
        val floorMaterials get() = listOf(
            TextureMaterial(
                id       = "floor_wood_oak",
                name     = "Madera Roble",
                category = SurfaceType.FLOOR,
                color    = floatArrayOf(0.70f, 0.50f, 0.30f, 1f)
            ),
            TextureMaterial(
                id       = "floor_tile_white",
                name     = "Baldosa Blanca",
                category = SurfaceType.FLOOR,
                color    = floatArrayOf(0.95f, 0.95f, 0.95f, 1f)
            ),
            TextureMaterial(
                id       = "floor_tile_gray",
                name     = "Baldosa Gris",
                category = SurfaceType.FLOOR,
                color    = floatArrayOf(0.60f, 0.60f, 0.60f, 1f)
            ),
            TextureMaterial(
                id       = "floor_marble",
                name     = "Mármol",
                category = SurfaceType.FLOOR,
                color    = floatArrayOf(0.90f, 0.88f, 0.85f, 1f),
                specular = 0.50f, shininess = 50f
            ),
            TextureMaterial(
                id       = "floor_concrete",
                name     = "Concreto",
                category = SurfaceType.FLOOR,
                color    = floatArrayOf(0.50f, 0.50f, 0.50f, 1f)
            ),
            TextureMaterial(
                id       = "floor_parquet",
                name     = "Parquet",
                category = SurfaceType.FLOOR,
                color    = floatArrayOf(0.65f, 0.45f, 0.25f, 1f)
            )
        )

        // ── MUROS ──────────────────────────────────────────────────────────────
        val wallMaterials get() = listOf(
            TextureMaterial(
                id       = "wall_white",
                name     = "Blanco Mate",
                category = SurfaceType.WALL,
                color    = floatArrayOf(0.95f, 0.95f, 0.95f, 1f)
            ),
            TextureMaterial(
                id       = "wall_beige",
                name     = "Beige",
                category = SurfaceType.WALL,
                color    = floatArrayOf(0.85f, 0.80f, 0.70f, 1f)
            ),
            TextureMaterial(
                id       = "wall_blue",
                name     = "Azul Claro",
                category = SurfaceType.WALL,
                color    = floatArrayOf(0.70f, 0.80f, 0.90f, 1f)
            ),
            TextureMaterial(
                id       = "wall_brick",
                name     = "Ladrillo",
                category = SurfaceType.WALL,
                color    = floatArrayOf(0.70f, 0.40f, 0.30f, 1f)
            ),
            TextureMaterial(
                id       = "wall_tile_bathroom",
                name     = "Azulejo Baño",
                category = SurfaceType.WALL,
                color    = floatArrayOf(0.85f, 0.90f, 0.95f, 1f),
                specular = 0.30f
            )
        )

        // ── TECHOS ─────────────────────────────────────────────────────────────
        val ceilingMaterials get() = listOf(
            TextureMaterial(
                id       = "ceiling_white",
                name     = "Blanco",
                category = SurfaceType.CEILING,
                color    = floatArrayOf(0.98f, 0.98f, 0.98f, 1f)
            ),
            TextureMaterial(
                id       = "ceiling_cream",
                name     = "Crema",
                category = SurfaceType.CEILING,
                color    = floatArrayOf(0.95f, 0.93f, 0.88f, 1f)
            ),
            TextureMaterial(
                id       = "ceiling_wood",
                name     = "Madera",
                category = SurfaceType.CEILING,
                color    = floatArrayOf(0.60f, 0.40f, 0.20f, 1f)
            )
        )
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Utilidades
    // ──────────────────────────────────────────────────────────────────────────

    /** Color RGB en ARGB 32-bit (alpha=255 siempre) */
    fun toArgbInt(): Int = Color.rgb(
        (color[0] * 255).toInt().coerceIn(0, 255),
        (color[1] * 255).toInt().coerceIn(0, 255),
        (color[2] * 255).toInt().coerceIn(0, 255)
    )
}
