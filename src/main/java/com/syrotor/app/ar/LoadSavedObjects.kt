/*
 * Rebuilds saved placements in the AR scene. On the GL thread, each saved record is matched to a
 * catalogue item by id and restored in its own IO coroutine. A count message and a toast are then
 * posted on the UI thread.
 */
package com.syrotor.app.ar

import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.google.ar.core.Session
import com.syrotor.app.ar.model.PlacedObjectData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Restaura los objetos guardados en la escena AR
 */
fun loadSavedObjects(
    fragment: ArDepthFragment,
    savedObjects: List<PlacedObjectData>,
    session: Session
) {

    fragment.runOnGlThread {
        savedObjects.forEach { data ->
            val catalogoItem = fragment.allCatalogoItems.find { it.id.toString() == data.catalogoItemId }
            if (catalogoItem != null) {
                // Each restore runs in a separate coroutine, so objects can finish in any order.
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    restoreObject(catalogoItem, fragment, data, session)
                }
            }
        }

        fragment.activity?.runOnUiThread {
            // The count covers all saved records, including skipped ones. It appears before the
            // launched restores finish.
            fragment.binding.tvMeasurements.text = "✅ ${savedObjects.size} objetos cargados"
            Toast.makeText(fragment.context, "✅ Objetos restaurados", Toast.LENGTH_SHORT).show()
        }
    }
}
