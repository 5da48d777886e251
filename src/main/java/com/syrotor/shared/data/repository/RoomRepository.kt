/*
 * Keeps a list of 3D room models cached as JSON in key-value settings, mirrors it in a StateFlow,
 * and syncs it with a backend API. Every local write goes through saveLocal, which persists the
 * list and then publishes it, so observers of rooms see each change, while reads decode the
 * settings again each time. Each server call first needs a session token and returns a failure
 * without one. Rooms fetched or uploaded successfully are merged into the local list by id.
 */
package com.syrotor.shared.data.repository

import com.russhwolf.settings.Settings
import com.syrotor.shared.data.model.PlacedObject3D
import com.syrotor.shared.data.model.Room3DModel
import com.syrotor.shared.data.network.SessionStorage
import com.syrotor.shared.data.network.SyroTorApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class RoomRepository(
    private val apiService: SyroTorApiService,
    private val sessionStorage: SessionStorage,
    private val settings: Settings
) {
    private val _rooms = MutableStateFlow<List<Room3DModel>>(emptyList())
    val rooms: StateFlow<List<Room3DModel>> = _rooms.asStateFlow()

    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private val KEY = "rooms_local_v2"

    // ── Persistencia local ────────────────────────────────────────────────────

    private fun loadLocal(): MutableList<Room3DModel> {
        val raw = settings.getStringOrNull(KEY) ?: return mutableListOf()
        // Any decode failure, such as corrupt or incompatible JSON, yields an empty list instead
        // of throwing, so a bad cache reads as having no rooms.
        return try { json.decodeFromString(ListSerializer(Room3DModel.serializer()), raw).toMutableList() }
        catch (e: Throwable) { mutableListOf() }
    }

    private fun saveLocal(list: List<Room3DModel>) {
        settings.putString(KEY, json.encodeToString(ListSerializer(Room3DModel.serializer()), list))
        _rooms.value = list
    }

    fun getAllRoomsLocal(): List<Room3DModel> {
        val list = loadLocal()
        _rooms.value = list
        return list
    }

    fun saveRoomLocal(room: Room3DModel) {
        val list = loadLocal()
        val idx = list.indexOfFirst { it.id == room.id }
        // A room whose id is already stored is replaced in place; a new room is inserted at index
        // 0, so the newest rooms come first.
        if (idx >= 0) list[idx] = room else list.add(0, room)
        saveLocal(list)
    }

    fun deleteRoomLocal(roomId: String) {
        // An unknown id leaves the list unchanged, but it is still rewritten and republished.
        val list = loadLocal().filter { it.id != roomId }
        saveLocal(list)
    }

    /**
     * Reads from settings rather than the flow, so it reflects the latest persisted state.
     */
    fun getRoomById(id: String): Room3DModel? = loadLocal().find { it.id == id }

    // ── Sincronización con backend ─────────────────────────────────────────────

    suspend fun syncWithServer(): Result<List<Room3DModel>> {
        val token = sessionStorage.getToken() ?: return Result.failure(Exception("No autenticado"))
        val result = apiService.getRooms(token)
        if (result.isSuccess) {
            val remote = result.getOrThrow()
            val local = loadLocal()
            // si el backend está vacío se mantienen las locales
            when {
                // An empty remote list while local rooms exist matches no branch, so the local
                // rooms are kept and not republished. The API result is returned unchanged in
                // every case.
                remote.isNotEmpty() -> saveLocal(remote)
                local.isEmpty() -> saveLocal(emptyList())
            }
        }
        return result
    }

    suspend fun uploadRoom(room: Room3DModel): Result<Room3DModel> {
        val token = sessionStorage.getToken() ?: return Result.failure(Exception("No autenticado"))
        val result = apiService.saveRoom(token, room)
        if (result.isSuccess) {
            // Actualizar local con el resultado del servidor
            saveRoomLocal(result.getOrThrow())
        }
        return result
    }

    suspend fun fetchRoomFromServer(roomId: String): Result<Room3DModel> {
        val token = sessionStorage.getToken() ?: return Result.failure(Exception("No autenticado"))
        val result = apiService.getRoom(token, roomId)
        if (result.isSuccess) saveRoomLocal(result.getOrThrow())
        return result
    }

    suspend fun deleteRoom(roomId: String): Result<Unit> {
        val token = sessionStorage.getToken() ?: return Result.failure(Exception("No autenticado"))
        // Only the server copy is deleted; the local cache and the flow are left as they are.
        return apiService.deleteRoom(token, roomId)
    }

    suspend fun saveRoomWithObjects(
        room: Room3DModel,
        placedObjects: List<PlacedObject3D>
    ): Result<Room3DModel> {
        // Saving locally before uploading keeps the placed objects even if the upload fails. On
        // success, the room the server returns overwrites that entry by id.
        val updated = room.copy(placedObjects = placedObjects)
        saveRoomLocal(updated)           // guarda local primero
        return uploadRoom(updated)       // luego sincroniza
    }
}
