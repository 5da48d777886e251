/*
 * Saves a rotated object to the repository under the current room's id.
 */
package com.syrotor.app.ar

import com.syrotor.app.ar.model.PlacedObject3DWithRenderer
import com.syrotor.app.ar.model.toPlacedObjectData

suspend fun ArDepthFragment.updateRotatedObject(obj: PlacedObject3DWithRenderer) {
    // Guardar cambio
    val data = obj.toPlacedObjectData(currentRoom3D!!.id)
    // Both this call and the conversion above throw if currentRoom3D is null.
    roomRepository.updatePlacedObject(currentRoom3D!!.id, data)
}
