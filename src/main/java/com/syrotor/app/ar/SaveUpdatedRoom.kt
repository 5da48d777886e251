/*
 * Persists the room to local storage through the fragment's repository.
 */
package com.syrotor.app.ar

import com.syrotor.shared.data.model.Room3DModel

internal fun Ver3dFragmentWrapper.saveUpdatedRoom(updatedRoom: Room3DModel) {
    roomRepository.saveRoomLocal(updatedRoom)
}
