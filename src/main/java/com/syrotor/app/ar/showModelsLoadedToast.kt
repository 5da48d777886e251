package com.syrotor.app.ar

import android.widget.Toast

/**
 * Muestra toast de modelos cargados exitosamente
 */
internal fun ArReformaBanoFragment.showModelsLoadedToast() {
    // Needs the fragment to be attached, because its context is null once it is detached.
    Toast.makeText(context, "✅ Modelos cargados", Toast.LENGTH_SHORT).show()
}
