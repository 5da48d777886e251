/*
 * Stores a room in the shared showDelete state when invoked; composables reading that state
 * recompose.
 */
package com.syrotor.app.ui.espacios

import androidx.compose.runtime.MutableState

import com.syrotor.shared.data.model.Room3DModel

internal class ShowDeleteAction(
    private val room        : Room3DModel,
    private val showDelete  : MutableState<Room3DModel?>
) : () -> Unit {

    override fun invoke() {
        showDelete.value = room
    }
}
