/*
 * Models the catalog screen states: idle, loading, success carrying fetched items, or error
 * carrying a message.
 */
package com.syrotor.shared.presentation.viewmodel

import com.syrotor.shared.data.model.CatalogoTiendaItem

sealed class CatalogoTiendaUiState {
    object Idle : CatalogoTiendaUiState()
    object Loading : CatalogoTiendaUiState()
    data class Success(val items: List<CatalogoTiendaItem>) : CatalogoTiendaUiState()
    data class Error(val message: String) : CatalogoTiendaUiState()
}
