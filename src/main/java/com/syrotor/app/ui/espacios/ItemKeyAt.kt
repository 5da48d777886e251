/*
 * Turns a per-room key function into a lookup by index into a fixed room list.
 */
package com.syrotor.app.ui.espacios

import com.syrotor.shared.data.model.Room3DModel

internal class ItemKeyAt(
    private val key: (Room3DModel) -> Any,
    private val items: List<Room3DModel>
) : (Int) -> Any {

    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
