/*
 * Loads the catalogue item's 3D model from its URL and keeps it in currentLoadedModel. It then
 * updates the UI on the main thread through one of three handlers: loaded info, load error or
 * thrown failure.
 */
package com.syrotor.app.ar

import android.util.Log

import com.syrotor.app.ar.rendering.ObjLoader
import com.syrotor.shared.data.model.CatalogoItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ArDepthFragment.loadObjectForPlacement(item: CatalogoItem) {
    try {
        // ✅ CARGAR MODELO REAL
        val modelUrl = item.fullModelo3D
        Log.d("ArDepthFragment", "📄 Cargando modelo desde: $modelUrl")

        // A failure the loader reports goes to showModelLoadError. An exception thrown anywhere in
        // the try block goes to showModelLoadFailure instead.
        val result = ObjLoader.loadFromUrl(modelUrl)

        // The model is stored before the switch to Main, so it is assigned on the caller's
        // dispatcher.
        result.onSuccess { model ->
            currentLoadedModel = model

            // Mostrar info básica del modelo cargado
            withContext(Dispatchers.Main) {
                showModelLoadedInfo(item)
            }

        }.onFailure { error ->
            Log.e("ArDepthFragment", "❌ Error cargando modelo", error)

            withContext(Dispatchers.Main) {
                showModelLoadError(error)
            }
        }

    } catch (e: Exception) {
        Log.e("ArDepthFragment", "❌ Error en carga de modelo", e)

        withContext(Dispatchers.Main) {
            showModelLoadFailure(e)
        }
    }
}
