/*
 * Maps a list index to the key that key computes for that item.
 */
package com.syrotor.app.ui.ver3d

public class ResumenItemsKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    public override fun invoke(index: Int): Any = key(items[index])
}
