/*
 * Holds the notifications screen state and a separate unread counter, both fed from the API with
 * the stored session token. Loading starts at construction. The mark-as-read calls patch the
 * current list only when a Success is showing. Polling refreshes the counter each minute. Each
 * action stops without a request when no token is stored.
 */
package com.syrotor.shared.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syrotor.shared.data.network.SessionStorage
import com.syrotor.shared.data.network.SyroTorApiService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class NotificacionesViewModel(
    private val apiService: SyroTorApiService,
    private val sessionStorage: SessionStorage
) : ViewModel() {

    /**
     * Starts as Idle, and stays Idle if no token exists when init runs, because loadNotificaciones
     * returns before it sets Loading.
     */
    private val _uiState = MutableStateFlow<NotificacionesUiState>(NotificacionesUiState.Idle)
    val uiState: StateFlow<NotificacionesUiState> = _uiState.asStateFlow()

    /**
     * Unread count is kept apart from uiState so it can be observed on its own, and polling may
     * change it while uiState stays as it is.
     */
    private val _noLeidas = MutableStateFlow(0)
    val noLeidas: StateFlow<Int> = _noLeidas.asStateFlow()

    init {
        loadNotificaciones()
    }

    fun loadNotificaciones() {
        val token = sessionStorage.getToken() ?: return
        viewModelScope.launch {
            // Any earlier Success or Error is replaced by Loading until the request finishes.
            _uiState.value = NotificacionesUiState.Loading
            // On failure only uiState turns to Error, and noLeidas keeps its previous value.
            apiService.getNotificaciones(token)
                .onSuccess { response ->
                    _noLeidas.value = response.noLeidas
                    _uiState.value = NotificacionesUiState.Success(response.notificaciones, response.noLeidas)
                }
                .onFailure { e ->
                    _uiState.value = NotificacionesUiState.Error(e.message ?: "Error al cargar notificaciones")
                }
        }
    }

    fun marcarLeida(id: Int) {
        val token = sessionStorage.getToken() ?: return
        viewModelScope.launch {
            // The local list changes only after the server confirms. If no Success is showing at
            // that moment, the confirmation changes nothing locally.
            apiService.marcarNotificacionLeida(token, id).onSuccess {
                val current = _uiState.value
                if (current is NotificacionesUiState.Success) {
                    val updated = current.notificaciones.map {
                        if (it.id == id) it.copy(leida = true) else it
                    }
                    // The count is recomputed from the patched list instead of decremented, so
                    // marking an item that is already read leaves it the same. For example, 3
                    // unread and one marked gives 2.
                    val nuevasNoLeidas = updated.count { !it.leida }
                    _noLeidas.value = nuevasNoLeidas
                    _uiState.value = current.copy(notificaciones = updated, noLeidas = nuevasNoLeidas)
                }
            }
        }
    }

    fun marcarTodasLeidas() {
        val token = sessionStorage.getToken() ?: return
        viewModelScope.launch {
            apiService.marcarTodasLeidas(token).onSuccess {
                val current = _uiState.value
                if (current is NotificacionesUiState.Success) {
                    // Every item is flagged read and the counter is set to 0 without recounting.
                    val updated = current.notificaciones.map { it.copy(leida = true) }
                    _noLeidas.value = 0
                    _uiState.value = current.copy(notificaciones = updated, noLeidas = 0)
                }
            }
        }
    }

    /**
     * Each call launches another loop that lives as long as viewModelScope.
     */
    fun startPolling() {
        viewModelScope.launch {
            while (true) {
                // The first poll runs a minute after start, not immediately.
                delay(60_000)
                // break ends this loop for good, and polling resumes only if startPolling is
                // called again.
                val token = sessionStorage.getToken() ?: break
                // Failures are ignored, so a failed poll never switches the screen to Error.
                apiService.getNotificaciones(token).onSuccess { response ->
                    // Solo actualizamos el contador sin pisar la lista si no cambió
                    _noLeidas.value = response.noLeidas
                    val current = _uiState.value
                    // The list is replaced only when it changed and a Success is already shown;
                    // the counter above updates every time.
                    if (current is NotificacionesUiState.Success &&
                        current.notificaciones != response.notificaciones) {
                        // A fresh Success is built so the refreshed count goes with the new list.
                        _uiState.value = NotificacionesUiState.Success(response.notificaciones, response.noLeidas)
                    }
                }
            }
        }
    }
}
