package com.syrotor.app.ui.ver3d

/**
 * Turns a list index into the key of the item there.
 */
internal class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
