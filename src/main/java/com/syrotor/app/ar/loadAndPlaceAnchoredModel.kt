/*
 * Loads the catalog item's 3D model from its fullModelo3D URL. On success it keeps the model in
 * currentLoadedModel and places an anchored object over the given surface points. Placement and
 * both error displays run on the main dispatcher.
 */
package com.syrotor.app.ar

import android.util.Log
import com.syrotor.app.ar.rendering.ObjLoader
import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.model.RoomSurfacePoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ArDepthFragment.loadAndPlaceAnchoredModel(
    item: CatalogoItem,
    availablePoints: List<RoomSurfacePoint>
) {
    try {
        val modelUrl = item.fullModelo3D
        val loadResult = ObjLoader.loadFromUrl(modelUrl)

        loadResult.onSuccess { loadedModel ->
            currentLoadedModel = loadedModel
            withContext(Dispatchers.Main) {
                placeAnchoredObject(availablePoints, item)
            }
        }

        // A failed Result goes to showModelLoadError, while exceptions thrown outside the Result
        // go to showModelLoadFailure below.
        loadResult.onFailure { error ->
            Log.e("ArDepthFragment", "❌ Error cargando modelo para ancla", error)
            withContext(Dispatchers.Main) {
                showModelLoadError(error)
            }
        }

    } catch (e: Exception) {
        // Exceptions thrown outside the Result are shown as in loadObjectForPlacement. A
        // cancellation goes on up, because withContext on a cancelled job throws it again.
        Log.e("ArDepthFragment", "❌ Error en startObjectPlacementPuntoAncla", e)
        withContext(Dispatchers.Main) {
            showModelLoadFailure(e)
        }
    }
}
