/*
 * Maps a list index to the content type of the item at that index.
 */
package com.syrotor.app.ui.ver3d

public class ResumenItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? = contentType(items[index])
}
