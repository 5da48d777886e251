package com.syrotor.app.ui.ver3d

/**
 * Content-type function that returns null for any item.
 */
public object ResumenItemsDefaultContentType5 : (Any?) -> Any? {
    public override fun invoke(it: Any?): Any? = null
}
