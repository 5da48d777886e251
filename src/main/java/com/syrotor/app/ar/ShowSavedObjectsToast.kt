/*
 * Shows a short toast with the number of saved objects; an empty list still shows 0.
 */
package com.syrotor.app.ar

import android.widget.Toast

import com.syrotor.app.ar.model.PlacedObjectData

suspend fun ArDepthFragment.showSavedObjectsToast(objectsData: List<PlacedObjectData>) {
    Toast.makeText(
        context,
        "✅ ${objectsData.size} objetos guardados",
        Toast.LENGTH_SHORT
    ).show()
}
