package com.syrotor.app.ar.rendering

import android.graphics.Bitmap

/** Mapas PBR descargados de un objeto del catálogo; null cuando el mapa falta o no se pudo descargar. */
data class BitmapBundle(
    val albedo: Bitmap?,
    val normal: Bitmap?,
    val ao: Bitmap?,
    val roughness: Bitmap?,
    val metallic: Bitmap?,
    val height: Bitmap?
)
