package com.syrotor.shared.data.model

import kotlin.collections.ArrayDeque

/**
 * UndoManager - Sistema de Undo/Redo con hasta 50 pasos
 * 
 * Funcionalidades:
 * - Guardar hasta 50 estados de la escena
 * - Undo: Volver al estado anterior
 * - Redo: Rehacer el estado siguiente
 */
class UndoManager(private val maxHistorySize: Int = 50) {
    data class SceneSnapshot(
        val placedObjects: List<PlacedObject3D>,
        val wallTextures: Map<String, String> = emptyMap(),
        val floorTexture: String? = null,
        val wallTextureGlobal: String? = null,
        val description: String = ""
    )

    private val history = ArrayDeque<SceneSnapshot>(maxHistorySize + 1)
    /**
     * -1 means empty; index 0 is the oldest state and undo never moves below it.
     */
    private var currentIndex = -1

    val canUndo: Boolean get() = currentIndex > 0
    val canRedo: Boolean get() = currentIndex < history.size - 1
    val historySize: Int get() = history.size

    /**
     * Guardar un nuevo snapshot (debe llamarse después de cada cambio)
     */
    fun push(snapshot: SceneSnapshot) {
        // Eliminar cualquier estado posterior si se hizo undo
        while (history.size > currentIndex + 1) {
            // Pushing after an undo drops every redo state beyond currentIndex.
            history.removeLast()
        }

        // Limitar tamaño
        if (history.size >= maxHistorySize) {
            // When full, the oldest state goes and the index shifts down: with max 50 and index 49
            // it becomes 48, then the push leaves it at 49.
            history.removeFirst()
            currentIndex = (currentIndex - 1).coerceAtLeast(-1)
        }

        history.addLast(snapshot)
        currentIndex = history.size - 1
    }

    /**
     * Hacer Undo - retorna el estado anterior
     */
    fun undo(): SceneSnapshot? {
        if (!canUndo) return null
        // Returns the state to restore, not the one being left.
        currentIndex--
        return history[currentIndex]
    }

    /**
     * Hacer Redo - retorna el estado siguiente
     */
    fun redo(): SceneSnapshot? {
        if (!canRedo) return null
        currentIndex++
        return history[currentIndex]
    }

    /**
     * Obtener el snapshot actual
     */
    fun current(): SceneSnapshot? {
        return if (currentIndex >= 0 && currentIndex < history.size) {
            history[currentIndex]
        } else null
    }

    /**
     * Limpiar historial
     */
    fun clear() {
        history.clear()
        currentIndex = -1
    }
}
