/*
 * Turns a per-room content-type function into a lookup by index into a fixed room list.
 */
package com.syrotor.app.ui.espacios

import com.syrotor.shared.data.model.Room3DModel

internal class ItemContentTypeAt(
    private val contentType: (Room3DModel) -> Any?,
    private val items: List<Room3DModel>
) : (Int) -> Any? {

    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
