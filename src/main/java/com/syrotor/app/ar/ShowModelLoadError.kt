/*
 * Clears the loading flag, placement mode and selected item after a load error, then reports it in
 * a toast and both labels.
 */
package com.syrotor.app.ar

import android.widget.Toast

suspend fun ArDepthFragment.showModelLoadError(error: Throwable) {

    // Resetear estado loading
    isLoadingModel = false

    // Resetear todos los estados
    isPlacementMode = false
    selectedCatalogoItem = null

    // A null message shows as the text "null".
    Toast.makeText(context, "Error cargando modelo: ${error.message}", Toast.LENGTH_LONG).show()
    binding.tvInstrucciones.text = "Error al cargar el modelo"
    binding.tvMeasurements.text = "Intenta con otro objeto"
}
