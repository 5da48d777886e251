/*
 * Writes a placed object's current data to the repository as an update under the fragment's
 * current room.
 */
package com.syrotor.app.ar

import com.syrotor.app.ar.model.PlacedObject3DWithRenderer
import com.syrotor.app.ar.model.toPlacedObjectData

class MoveSelectedObjectUpdate(
    private val placedObject: PlacedObject3DWithRenderer,
    private val fragment: ArDepthFragment
) {
    suspend fun run() {
        try {
            // A null current room throws here and is only logged below, so nothing is saved.
            val item = placedObject.toPlacedObjectData(fragment.currentRoom3D!!.id)
            fragment.roomRepository.updatePlacedObject(fragment.currentRoom3D!!.id, item)
        } catch (e: Exception) {
            android.util.Log.e("ArDepthFragment", "❌ Error actualizando posición", e)
        }
    }
}
