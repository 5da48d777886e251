/*
 * Models the notifications screen as one of four states, where Success carries the list together
 * with its unread count.
 */
package com.syrotor.shared.presentation.viewmodel

import com.syrotor.shared.data.model.Notificacion

sealed class NotificacionesUiState {
    object Idle : NotificacionesUiState()
    object Loading : NotificacionesUiState()
    data class Success(
        val notificaciones: List<Notificacion>,
        val noLeidas: Int
    ) : NotificacionesUiState()
    data class Error(val message: String) : NotificacionesUiState()
}
