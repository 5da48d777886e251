/*
 * Turns a per-notification contentType function into the index-based form that a LazyColumn
 * expects.
 */
package com.syrotor.app.ui.cuenta

import com.syrotor.shared.data.model.Notificacion

/** Index-to-content-type lookup for the notifications `LazyColumn`. */
internal class NotificacionesContentTypeOf(
    private val contentType: (Notificacion) -> Any?,
    private val items: List<Notificacion>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list access throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
