/*
 * Renders the room card at a given list index, wiring its open-3D and delete callbacks to per-room
 * action objects.
 */
package com.syrotor.app.ui.espacios

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.syrotor.shared.data.model.Room3DModel

internal class RoomItemContent(
    private val items: List<Room3DModel>,
    private val openVer3d: (String) -> Unit,
    private val showDelete: MutableState<Room3DModel?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or this throws.
        val room = items[i]
        // Remembered actions keep their instances across recompositions until their keys change.
        RoomCard(
            room     = room,
            onOpen3D = remember(openVer3d, room) { OpenVer3dAction(openVer3d, room) },
            onDelete = remember(room) { ShowDeleteAction(room, showDelete) }
        )
    }
}
