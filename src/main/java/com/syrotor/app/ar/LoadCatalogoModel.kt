/*
 * Loads an OBJ model from a URL with ObjLoader on the IO dispatcher, then switches to the main
 * thread. On success it stores the model and presents it. On failure it leaves placement and
 * loading mode, hides the loading container and reports the error in a toast and the log.
 */
package com.syrotor.app.ar

import android.util.Log
import android.view.View
import android.widget.Toast
import com.syrotor.app.ar.rendering.ObjLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun Ver3dFragmentWrapper.loadCatalogoModel(modelUrl: String) {
    try {
        val result = withContext(Dispatchers.IO) { ObjLoader.loadFromUrl(modelUrl) }
        result.onSuccess { loadedModel ->
            currentLoadedModel = loadedModel
            // presentLoadedModel runs on the main thread, after currentLoadedModel has been
            // assigned.
            withContext(Dispatchers.Main) {
                presentLoadedModel()
            }
        }
        result.onFailure { e ->
            withContext(Dispatchers.Main) {
                isPlacementMode = false
                isLoadingModel = false
                modelLoadingContainer.visibility = View.GONE
                Toast.makeText(context, "Error cargando modelo: ${e.message}", Toast.LENGTH_LONG).show()
                Log.e(TAG, "Error ObjLoader: $modelUrl", e)
            }
        }
    } catch (e: Exception) {
        // Exceptions thrown outside the Result, whether by the loader or inside either branch, are
        // caught here and get the same reset as onFailure, with a shorter toast.
        withContext(Dispatchers.Main) {
            isPlacementMode = false
            isLoadingModel = false
            modelLoadingContainer.visibility = View.GONE
            Toast.makeText(context, "Error inesperado: ${e.message}", Toast.LENGTH_SHORT).show()
            Log.e(TAG, "Excepción en carga modelo", e)
        }
    }
}
