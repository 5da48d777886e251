package com.syrotor.shared.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syrotor.shared.data.model.Room3DModel
import com.syrotor.shared.data.repository.RoomRepository

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * ViewModel compartido para espacios 3D — GetAll, GetById, Search, Create, Delete.
 * Defensivo: si el servidor falla, usa datos locales.
 */
class EspaciosViewModel(
    private val repository: RoomRepository
) : ViewModel() {

    /**
     * Starts as Idle, but init moves it to Success before any observer can collect.
     */
    private val _uiState = MutableStateFlow<EspaciosUiState>(EspaciosUiState.Idle)
    val uiState: StateFlow<EspaciosUiState> = _uiState.asStateFlow()

    private val _selectedRoom = MutableStateFlow<Room3DModel?>(null)
    val selectedRoom: StateFlow<Room3DModel?> = _selectedRoom.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _syncing = MutableStateFlow(false)
    val syncing: StateFlow<Boolean> = _syncing.asStateFlow()

    /** Todos los espacios del usuario (filtrados localmente) */
    private var allRooms: List<Room3DModel> = emptyList()

    /**
     * Local rooms are published first so the screen has data while the server sync runs in the
     * background.
     */
    init {
        loadRooms()
        syncWithServer()
    }

    /** Carga los espacios locales inmediatamente sin llamar al servidor */
    fun loadRooms() {
        // Loading and Success are set in the same call, so collectors usually see only Success.
        // The current searchQuery is not applied here.
        _uiState.value = EspaciosUiState.Loading
        allRooms = repository.getAllRoomsLocal()
        _uiState.value = EspaciosUiState.Success(allRooms)
    }

    /** Sincroniza con el servidor en background, actualizando la lista local */
    fun syncWithServer() {
        viewModelScope.launch {
            // syncing is reset after either branch has updated the UI state.
            _syncing.value = true
            repository.syncWithServer()
                .onSuccess {
                    allRooms = repository.getAllRoomsLocal()
                    applySearch(_searchQuery.value, allRooms)
                }
                .onFailure { e ->
                    // Si falla la sincronización, mostrar datos locales si hay alguno
                    val local = repository.getAllRoomsLocal()
                    allRooms = local
                    // Error replaces the list only when nothing is stored locally. Otherwise the
                    // local rooms stay visible under the current search.
                    if (allRooms.isEmpty()) {
                        _uiState.value = EspaciosUiState.Error(e.message ?: "Error al sincronizar con el servidor")
                    } else {
                        applySearch(_searchQuery.value, allRooms)
                    }
                }
            _syncing.value = false
        }
    }

    /** Filtra los espacios por nombre en memoria (sin llamadas de red) */
    private fun applySearch(query: String, rooms: List<Room3DModel>) {
        // An empty query shows every room. Otherwise matching is a case-insensitive substring
        // test, so "sal" matches "Sala 2".
        val filtered = if (query.isEmpty()) rooms
        else rooms.filter { it.name.contains(query, ignoreCase = true) }
        _uiState.value = EspaciosUiState.Success(filtered)
    }

    /** Guarda un espacio localmente e intenta subirlo al servidor */
    fun saveRoom(room: Room3DModel) {
        viewModelScope.launch {
            // Saving locally and reloading comes before the upload, so the new room appears even
            // if the upload fails.
            repository.saveRoomLocal(room)
            loadRooms()
            // Intentar subir al servidor; los errores se ignoran
            kotlin.runCatching { repository.uploadRoom(room) }
        }
    }

    /** Elimina un espacio local y del servidor */
    fun deleteRoom(roomId: String) {
        viewModelScope.launch {
            repository.deleteRoomLocal(roomId)
            // A server delete failure is discarded. The room is already gone locally and is not
            // restored.
            kotlin.runCatching { repository.deleteRoom(roomId) }
            loadRooms()
        }
    }

    fun selectRoom(room: Room3DModel?) { _selectedRoom.value = room }

    /** Busca un espacio por ID — primero en memoria, luego en el repositorio como fallback */
    fun getRoomById(id: String): Room3DModel? =
        allRooms.find { it.id == id } ?: repository.getRoomById(id)

    /** Obtiene un espacio del servidor de forma no bloqueante */
    suspend fun fetchRoomFromServer(roomId: String): Result<Room3DModel> =
        repository.fetchRoomFromServer(roomId)

    fun search(query: String) {
        // The query is stored so that a later sync reapplies the same filter.
        _searchQuery.value = query
        applySearch(query, allRooms)
    }
}
