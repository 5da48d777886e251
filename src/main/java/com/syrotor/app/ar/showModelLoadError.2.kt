package com.syrotor.app.ar

import android.widget.Toast

/**
 * Shows the raw exception message and also replaces the on-screen instructions.
 */
internal fun ArDepthFragment.showModelLoadError(error: Throwable) {
    Toast.makeText(
        context,
        "Error cargando modelo: ${error.message}",
        Toast.LENGTH_LONG
    ).show()
    binding.tvInstrucciones.text = "Error al cargar el modelo"
}
