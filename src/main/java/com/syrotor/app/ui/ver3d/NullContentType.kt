package com.syrotor.app.ui.ver3d

/**
 * Gives null for every item, so all items share one content type.
 */
internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
