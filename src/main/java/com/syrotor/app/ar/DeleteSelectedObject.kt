/*
 * Removes a placed object from the current room's stored data, using the id of its converted data
 * form.
 */
package com.syrotor.app.ar

import com.syrotor.app.ar.model.PlacedObject3DWithRenderer
import com.syrotor.app.ar.model.toPlacedObjectData

fun deleteSelectedObject(
    placedObject: PlacedObject3DWithRenderer,
    fragment: ArDepthFragment
) {
    // Needs currentRoom3D to be set, or the non-null assertion throws.
    val placedObjectData = placedObject.toPlacedObjectData(fragment.currentRoom3D!!.id)
    fragment.roomRepository.removePlacedObject(fragment.currentRoom3D!!.id, placedObjectData.id)
}
