package com.syrotor.app.ui.cuenta

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp

import com.syrotor.shared.presentation.viewmodel.NotificacionesUiState
import com.syrotor.shared.presentation.viewmodel.NotificacionesViewModel

/** Top-bar action to mark all notifications as read, shown only while some are unread. */
internal class NotificacionesMarkAllAction(
    private val vm: NotificacionesViewModel,
    private val uiState: State<NotificacionesUiState>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The value is copied to a local because Kotlin cannot smart-cast the interface property
        // uiState.value. The local lets the Success check below expose noLeidas.
        val current = uiState.value
        if (current is NotificacionesUiState.Success && current.noLeidas > 0) {
            TextButton(onClick = { vm.marcarTodasLeidas() }) {
                // onPrimary is the theme colour meant for content drawn over primary surfaces.
                Text("Marcar todo", color = MaterialTheme.colorScheme.onPrimary, fontSize = 12.sp)
            }
        }
    }
}
