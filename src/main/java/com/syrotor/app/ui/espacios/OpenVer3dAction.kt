/*
 * Binds a room to a 3D-view opener, giving a no-argument action that passes the room's id.
 */
package com.syrotor.app.ui.espacios

import com.syrotor.shared.data.model.Room3DModel

internal class OpenVer3dAction(
    private val openVer3d : (String) -> Unit,
    private val room      : Room3DModel
) : () -> Unit {

    override fun invoke() {
        openVer3d(room.id)
    }
}
