/*
 * Content-type function that returns null for every item, so no type is given.
 */
package com.syrotor.app.ui.ver3d

public object ResumenItemsDefaultContentType : (Any?) -> Any? {
    public override fun invoke(it: Any?): Any? = null
}
