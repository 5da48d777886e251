/*
 * Clears the loading indicator, then confirms placement with a short toast that names the catalog
 * item.
 */
package com.syrotor.app.ar

import android.widget.Toast
import com.syrotor.shared.data.model.CatalogoItem

internal suspend fun Ver3dFragmentWrapper.notifyObjectPlaced(item: CatalogoItem) {
    // Ocultar indicador de carga
    loadingContainer.visibility = android.view.View.GONE
    // Mostrar feedback
    Toast.makeText(context, "${item.nombre} colocado.", Toast.LENGTH_SHORT).show()
}
