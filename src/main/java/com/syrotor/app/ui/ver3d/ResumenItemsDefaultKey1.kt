package com.syrotor.app.ui.ver3d

/**
 * Key function that returns null for any item, so it supplies no key.
 */
public object ResumenItemsDefaultKey1 : (Any?) -> Any? {
    public override fun invoke(it: Any?): Any? = null
}
