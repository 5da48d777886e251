package com.syrotor.app.ui.cuenta

/** Default `contentType` for notification list items: none. */
internal object NotificacionesDefaultContentType : (Any) -> Any? {
    /**
     * Returning null gives every item the same content type, so all rows share one reuse pool.
     */
    override fun invoke(item: Any): Any? = null
}
