/*
 * Stores 3D room projects as one JSON array under a single key in private SharedPreferences,
 * behind a process-wide singleton. Each write reads the whole array, changes it in memory and
 * writes it all back with commit(), which returns whether the write succeeded. Reads treat a
 * missing or undecodable array as no rooms. Writes go through storedRoomsForWrite, so an
 * undecodable array throws and is not overwritten. The placed-object helpers load a room by id,
 * convert between PlacedObjectData and the stored PlacedObject3D form, and save the whole room
 * back through saveRoom.
 */
package com.syrotor.app.ar.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.syrotor.app.ar.model.PlacedObjectData
import com.syrotor.app.ar.model.toPlacedObject3D
import com.syrotor.app.ar.model.toPlacedObjectData
import com.syrotor.shared.data.model.Room3DModel
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Repositorio de proyectos 3D rooms.
 *
 * Persistencia: SharedPreferences como JSON array.
 */
class Room3DRepository private constructor(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * ignoreUnknownKeys lets stored JSON with fields Room3DModel does not declare still decode,
     * and isLenient accepts relaxed syntax such as unquoted strings.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    // ── Room CRUD ─────────────────────────────────────────────────────────────

    fun getAllRooms(): List<Room3DModel> {
        // A missing key means nothing has been saved yet, and a decode error also gives an empty
        // list through getOrDefault, so this read cannot tell an empty store from an unreadable
        // one.
        val raw = prefs.getString(KEY_ROOMS, null) ?: return emptyList()
        return runCatching {
            json.decodeFromString(ListSerializer(Room3DModel.serializer()), raw)
        }.getOrDefault(emptyList())
    }

    /**
     * The stored rooms for a write. JSON that fails to decode throws instead of reading as empty,
     * so a save or delete never overwrites rooms it could not read.
     */
    private fun storedRoomsForWrite(): List<Room3DModel> {
        val raw = prefs.getString(KEY_ROOMS, null) ?: return emptyList()
        return json.decodeFromString(ListSerializer(Room3DModel.serializer()), raw)
    }

    fun saveRoom(room: Room3DModel): Boolean {
        return try {
            val list = storedRoomsForWrite().toMutableList()
            val idx = list.indexOfFirst { it.id == room.id }
            // An existing id is replaced where it sits, and a new room goes to index 0: saving C
            // into [A,B] gives [C,A,B], then saving B again gives [C,A,B'].
            if (idx >= 0) list[idx] = room else list.add(0, room)

            val committed = prefs.edit()
                .putString(KEY_ROOMS, json.encodeToString(ListSerializer(Room3DModel.serializer()), list))
                .commit()
            if (!committed) Log.e("Room3DRepository", "commit() fallo para room ${room.id}")
            committed
        } catch (e: Exception) {
            Log.e("Room3DRepository", "saveRoom error", e)
            false
        }
    }

    fun updateRoom(room: Room3DModel) = saveRoom(room)

    fun deleteRoom(roomId: String) {
        // Has no try, so a decode failure propagates to the caller; an unknown id still rewrites
        // the same list.
        val list = storedRoomsForWrite().filter { it.id != roomId }
        prefs.edit()
            .putString(KEY_ROOMS, json.encodeToString(ListSerializer(Room3DModel.serializer()), list))
            .commit()
    }

    fun getRoomById(id: String): Room3DModel? = getAllRooms().firstOrNull { it.id == id }

    // ── PlacedObject helpers (convierte entre PlacedObjectData ↔ PlacedObject3D) ──

    fun loadPlacedObjects(roomId: String): List<PlacedObjectData> {
        return getRoomById(roomId)?.placedObjects?.map { it.toPlacedObjectData() } ?: emptyList()
    }

    fun savePlacedObjects(roomId: String, objects: List<PlacedObjectData>): Boolean {
        // Replaces the room's whole object list, and returns false without writing when the room
        // is not found.
        val room = getRoomById(roomId) ?: run {
            Log.e("Room3DRepository", "savePlacedObjects: room $roomId no encontrada")
            return false
        }
        return saveRoom(room.copy(placedObjects = objects.map { it.toPlacedObject3D() }))
    }

    fun addPlacedObject(roomId: String, obj: PlacedObjectData): Boolean {
        // getRoomById reads through getAllRooms, so an undecodable store also makes this return
        // false.
        val room = getRoomById(roomId) ?: return false
        val list = room.placedObjects.toMutableList()
        val idx = list.indexOfFirst { it.id == obj.id }
        val obj3d = obj.toPlacedObject3D()
        // Objects are upserted by id: a match is replaced in place, a new one is appended at the
        // end, unlike rooms, which are prepended.
        if (idx >= 0) list[idx] = obj3d else list.add(obj3d)
        return saveRoom(room.copy(placedObjects = list))
    }

    fun updatePlacedObject(roomId: String, obj: PlacedObjectData) = addPlacedObject(roomId, obj)

    fun removePlacedObject(roomId: String, objectId: String): Boolean {
        val room = getRoomById(roomId) ?: return false
        // Removing an id that is not present still saves the unchanged room and returns the commit
        // result.
        val newList = room.placedObjects.filter { it.id != objectId }
        return saveRoom(room.copy(placedObjects = newList))
    }

    fun clearPlacedObjects(roomId: String): Boolean {
        val room = getRoomById(roomId) ?: return false
        return saveRoom(room.copy(placedObjects = emptyList()))
    }

    companion object {
        private const val PREFS_NAME = "syrotor_prefs"
        private const val KEY_ROOMS = "rooms_local_v2"

        @Volatile private var INSTANCE: Room3DRepository? = null

        fun getInstance(context: Context): Room3DRepository =
            INSTANCE ?: synchronized(this) {
                // Only the application context is kept, so the singleton does not hold an
                // Activity; the context passed on later calls is ignored.
                INSTANCE ?: Room3DRepository(context.applicationContext).also { INSTANCE = it }
            }
    }
}
