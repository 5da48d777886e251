/*
 * Catalog screen load states: idle, loading, success holding the fetched items, or error holding a
 * message.
 */
package com.syrotor.shared.presentation.viewmodel

import com.syrotor.shared.data.model.CatalogoItem

sealed class CatalogoUiState {
    object Idle : CatalogoUiState()
    object Loading : CatalogoUiState()
    data class Success(val items: List<CatalogoItem>) : CatalogoUiState()
    data class Error(val message: String) : CatalogoUiState()
}
