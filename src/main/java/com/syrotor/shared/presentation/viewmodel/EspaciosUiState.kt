/*
 * Represents the spaces screen states: idle, loading, loaded rooms, or an error message.
 */
package com.syrotor.shared.presentation.viewmodel

import com.syrotor.shared.data.model.Room3DModel

sealed class EspaciosUiState {
    object Idle : EspaciosUiState()
    object Loading : EspaciosUiState()
    /**
     * Can hold a name-filtered subset of rooms.
     */
    data class Success(val rooms: List<Room3DModel>) : EspaciosUiState()
    data class Error(val message: String) : EspaciosUiState()
}
