/*
 * Clears the loading and placement flags and toasts the message, but keeps the selected item.
 */
package com.syrotor.app.ar

import android.widget.Toast

suspend fun ArDepthFragment.showModelLoadFailure(e: Exception) {
    // Resetear estado loading
    isLoadingModel = false
    isPlacementMode = false

    Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
}
