/*
 * Draws one notification row for a LazyColumn index and wires its click to the view model, so a
 * tap on an unread notification marks it read by id.
 */
package com.syrotor.app.ui.cuenta

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.syrotor.shared.data.model.Notificacion
import com.syrotor.shared.presentation.viewmodel.NotificacionesViewModel

/** `itemContent` for the notifications `LazyColumn`; a click marks an unread notification as read. */
internal class NotificacionesItemContent(
    private val items: List<Notificacion>,
    private val vm: NotificacionesViewModel,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val notificacion = items[index]

        // The leida check uses the notification captured in this composition, so a tap on an
        // already read item makes no view-model call.
        val alClic: () -> Unit = {
            if (!notificacion.leida) vm.marcarLeida(notificacion.id)
        }

        NotificacionItem(
            notificacion = notificacion,
            onClick      = alClic,
        )
    }
}
