package com.syrotor.app.ui.ver3d

/**
 * Gives null for every item, so no explicit key is supplied.
 */
internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
