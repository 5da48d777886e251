/*
 * Models the orders screen as idle, loading, a loaded list of orders, or an error message.
 */
package com.syrotor.shared.presentation.viewmodel

import com.syrotor.shared.data.model.Pedido

sealed class PedidosUiState {
    object Idle : PedidosUiState()
    object Loading : PedidosUiState()
    data class Success(val pedidos: List<Pedido>) : PedidosUiState()
    data class Error(val message: String) : PedidosUiState()
}
