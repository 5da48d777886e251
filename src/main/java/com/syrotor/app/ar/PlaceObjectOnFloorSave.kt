/*
 * Adds a newly placed object as a new entry under the fragment's current room; a null room or a
 * repository exception reaches the caller.
 */
package com.syrotor.app.ar

import com.syrotor.app.ar.model.PlacedObject3DWithRenderer
import com.syrotor.app.ar.model.toPlacedObjectData

class PlaceObjectOnFloorSave(
    private val placedObject: PlacedObject3DWithRenderer,
    private val fragment: ArDepthFragment
) {
    suspend fun run() {
        val item = placedObject.toPlacedObjectData(fragment.currentRoom3D!!.id)
        fragment.roomRepository.addPlacedObject(fragment.currentRoom3D!!.id, item)

    }
}
