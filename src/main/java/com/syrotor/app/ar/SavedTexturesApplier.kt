/*
 * Restores a saved room's textures. The floor material is looked up by name, and its bitmaps are
 * queued on the renderer. Then each stored wall name is applied to its segment index, and the
 * global wall name fills every segment left untouched.
 */
package com.syrotor.app.ar

import com.syrotor.shared.data.model.Room3DModel

class SavedTexturesApplier(
    private val room: Room3DModel,
    private val wrapper: Ver3dFragmentWrapper,
) {
    suspend fun applyTextures() {
        // A null or empty floor name skips the floor. A thrown exception or a failed result from
        // the repository yields null, so nothing is queued.
        room.floorTexture?.takeIf { it.isNotEmpty() }?.let { nombre ->
            runCatching { wrapper.materialSueloRepository.getMaterialSuelo() }.getOrNull()?.getOrNull()
                ?.find { it.nombre == nombre }?.let { item ->
                    val bmp = wrapper.downloadBitmap(item.fullImagenAlbedo) ?: wrapper.downloadBitmap(item.fullImagenDelante)
                    // The renderer may not have been created yet; skip the floor texture in that case.
                    val renderer = try {
                        wrapper.renderer
                    } catch (e: UninitializedPropertyAccessException) {
                        null
                    }
                    if (bmp != null && renderer != null) {
                        val nmBmp = wrapper.downloadBitmap(item.fullImagenNormalMap)
                        renderer.queueFloorTextureSet(bmp, nmBmp)
                    }
                }
        }
        val nVertices = room.cornerPoints.size
        // With no corners there are no wall segments, so all wall work is skipped.
        if (nVertices <= 0) return
        val paredMat = runCatching { wrapper.materialParedRepository.getMaterialPared() }.getOrNull()?.getOrNull()
        // Holds the indices that were set explicitly, so the global material does not overwrite
        // them. Keys that are not numbers are ignored.
        val tocadas = mutableSetOf<Int>()
        room.wallTextures.forEach { (keyStr, nombre) ->
            keyStr.toIntOrNull()?.let { idx ->
                wrapper.applyWallMaterialToSegment(paredMat, nombre, idx)
                tocadas.add(idx)
            }
        }
        val global = room.wallTextureGlobal
        if (!global.isNullOrEmpty()) {
            // For example, with 4 corners and explicit keys "1" and "3", the global material goes
            // to segments 0 and 2.
            for (idx in 0 until nVertices) {
                if (idx !in tocadas) wrapper.applyWallMaterialToSegment(paredMat, global, idx)
            }
        }
    }
}
