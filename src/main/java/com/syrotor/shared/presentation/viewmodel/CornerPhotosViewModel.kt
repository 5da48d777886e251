package com.syrotor.shared.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syrotor.shared.data.model.CornerPhotoRemota
import com.syrotor.shared.data.repository.CornerPhotoRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Maneja estado de fotos de corners para un room.
 * Carga fotos existentes + permite subir/borrar.
 */
class CornerPhotosViewModel(
    private val repo: CornerPhotoRepository
) : ViewModel() {

    private val _fotos = MutableStateFlow<List<CornerPhotoRemota>>(emptyList())
    val fotos: StateFlow<List<CornerPhotoRemota>> = _fotos.asStateFlow()

    private val _uploading = MutableStateFlow(false)
    val uploading: StateFlow<Boolean> = _uploading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val uploadMutex = Mutex()

    /** Carga fotos desde backend. */
    fun loadFotos(roomId: String) {
        viewModelScope.launch {
            // On failure the current list is kept and no error is set. It queues with the uploads,
            // so a load still on its way cannot drop a photo uploaded meanwhile.
            uploadMutex.withLock {
                repo.getFotos(roomId).onSuccess { lista ->
                    _fotos.value = lista.sortedBy { it.cornerIndex }
                }
            }
        }
    }

    /**
     * Sube foto de un corner.
     * Reemplaza si ya existe foto para ese cornerIndex.
     */
    fun uploadFoto(roomId: String, cornerIndex: Int, jpegBytes: ByteArray) {
        viewModelScope.launch {
            // Queued work runs one at a time, so each rebuild starts from the previous result.
            uploadMutex.withLock {
                _uploading.value = true
                repo.uploadFoto(roomId, cornerIndex, jpegBytes)
                    .onSuccess { nuevaFoto ->
                        // Reemplaza en lista local
                        val nuevaLista = _fotos.value
                            .filter { it.cornerIndex != cornerIndex }
                            .plus(nuevaFoto)
                            .sortedBy { it.cornerIndex }
                        // The list stays sorted by cornerIndex, with at most one photo per index.
                        _fotos.value = nuevaLista
                    }
                    .onFailure {
                        _error.value = "Error subiendo foto: ${it.message}"
                    }
                _uploading.value = false
            }
        }
    }

    /**
     * Sube foto de baño (bathroom photo). Usa cornerIndex virtual secuencial.
     * Cada foto de baño se guarda con un índice incremental, como máximo 19.
     */
    fun uploadBathroomPhoto(roomId: String, jpegBytes: ByteArray) {
        viewModelScope.launch {
            println("📸 [CornerPhotosVM] uploadBathroomPhoto(roomId=$roomId, ${jpegBytes.size} bytes) — entrando al mutex…")
            // The mutex shared with the other uploads and deletes keeps the index read and the
            // list rebuild from interleaving.
            uploadMutex.withLock {
                _uploading.value = true
                // Índice secuencial basado en el máximo existente + 1, limitado a 19
                val nextIndex = ((_fotos.value.maxOfOrNull { it.cornerIndex } ?: -1) + 1).coerceAtMost(19)
                println("📸 [CornerPhotosVM] subiendo con index=$nextIndex (fotos actuales=${_fotos.value.size})")
                repo.uploadFoto(roomId, nextIndex, jpegBytes)
                    .onSuccess { nuevaFoto ->
                        println("✅ [CornerPhotosVM] subida OK id=${nuevaFoto.id} url=${nuevaFoto.url}")
                        // Filters on the index the backend returned, so a replaced slot keeps only
                        // one photo.
                        val nuevaLista = _fotos.value
                            .filter { it.cornerIndex != nuevaFoto.cornerIndex }
                            .plus(nuevaFoto)
                            .sortedBy { it.cornerIndex }
                        _fotos.value = nuevaLista
                    }
                    .onFailure {
                        println("❌ [CornerPhotosVM] subida FALLÓ: ${it.message}")
                        it.printStackTrace()
                        _error.value = "Error subiendo foto: ${it.message}"
                    }
                _uploading.value = false
            }
        }
    }

    /** Borra foto del backend + local. */
    fun deleteFoto(roomId: String, fotoId: Int) {
        viewModelScope.launch {
            uploadMutex.withLock {
                _uploading.value = true
                repo.deleteFoto(roomId, fotoId)
                    .onSuccess {
                        // The local list changes only after the backend confirms the delete.
                        _fotos.value = _fotos.value.filter { it.id != fotoId }
                    }
                    .onFailure {
                        _error.value = "Error eliminando foto: ${it.message}"
                    }
                _uploading.value = false
            }
        }
    }

    /**
     * The error stays until cleared here, and a later failure overwrites it.
     */
    fun clearError() { _error.value = null }
}
