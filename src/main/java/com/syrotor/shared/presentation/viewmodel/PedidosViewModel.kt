/*
 * Loads the user's orders as soon as the view model is created and again on each loadPedidos call,
 * publishing Loading, then Success with the list or Error with the failure's message, falling back
 * to a fixed Spanish text when that message is null.
 */
package com.syrotor.shared.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syrotor.shared.data.repository.PedidosRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PedidosViewModel(private val repository: PedidosRepository) : ViewModel() {

    private val _uiState = MutableStateFlow<PedidosUiState>(PedidosUiState.Idle)
    val uiState: StateFlow<PedidosUiState> = _uiState.asStateFlow()

    init { loadPedidos() }

    fun loadPedidos() {
        viewModelScope.launch {
            _uiState.value = PedidosUiState.Loading
            repository.getPedidos()
                .onSuccess { _uiState.value = PedidosUiState.Success(it) }
                .onFailure { _uiState.value = PedidosUiState.Error(it.message ?: "Error al cargar los pedidos") }
        }
    }
}
