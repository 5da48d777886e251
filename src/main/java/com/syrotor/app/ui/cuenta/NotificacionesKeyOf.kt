/*
 * Maps a LazyColumn index to the key of the notification at that index, using the given key
 * function.
 */
package com.syrotor.app.ui.cuenta

import com.syrotor.shared.data.model.Notificacion

/** Index-to-key lookup for the notifications `LazyColumn`. */
internal class NotificacionesKeyOf(
    private val key: (Notificacion) -> Any,
    private val items: List<Notificacion>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
