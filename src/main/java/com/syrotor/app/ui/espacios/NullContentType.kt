package com.syrotor.app.ui.espacios

import com.syrotor.shared.data.model.Room3DModel

// Default content type for lazy list items: always null.
internal object NullContentType : (Room3DModel) -> Nothing? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(room: Room3DModel): Nothing? = null
}
