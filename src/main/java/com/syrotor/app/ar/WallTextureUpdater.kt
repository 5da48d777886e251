/*
 * Applies a chosen wall material to either the selected wall or all walls. It queues the texture
 * maps on the renderer, records the choice in the wrapper's current room, shows a toast and
 * requests a redraw. Nothing happens until the renderer exists.
 */
package com.syrotor.app.ar

import android.graphics.Bitmap
import android.widget.Toast

import com.syrotor.app.ar.model.MaterialParedItem

class WallTextureUpdater(
    private val wrapper: Ver3dFragmentWrapper,
    private val albedo: Bitmap?,
    private val normal: Bitmap?,
    private val height: Bitmap?,
    private val roughness: Bitmap?,
    private val specular: Bitmap?,
    private val item: MaterialParedItem,
) {
    fun update() {
        // Nothing to do while the renderer has not been created yet.
        val renderer = try {
            wrapper.renderer
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        if (renderer != null) {
            // When selection mode is off, the index is -1, and every step below then treats the
            // material as applying to all walls.
            val targetIndex = if (wrapper.isWallSelectionMode) renderer.selectedWallIndex else -1
            renderer.queueWallTextureSet(targetIndex, albedo, normal, height, roughness, specular, item.nombre)
            if (targetIndex >= 0) {
                wrapper.currentRoom = wrapper.currentRoom?.setWallTexture(targetIndex, item.nombre)
            } else {
                wrapper.currentParedMaterial = item
                wrapper.currentRoom?.let { room ->
                    val globalMap = (0 until room.cornerPoints.size).associate { i -> i.toString() to item.nombre }
                    wrapper.currentRoom = room.copy(
                        wallTextures = globalMap,
                        wallTextureGlobal = item.nombre,
                    )
                }
            }
            val m =
                if (targetIndex >= 0) {
                    "Cara ${targetIndex + 1}: ${item.nombre}"
                } else {
                    "Todas las paredes: ${item.nombre}"
                }
            Toast.makeText(wrapper.context, m, Toast.LENGTH_SHORT).show()
            wrapper.glSurface.requestRender()
        }
    }
}
