/*
 * Confirms a save made only locally with a short toast, then re-enables the save button.
 */
package com.syrotor.app.ar

import android.widget.Toast

internal fun Ver3dFragmentWrapper.showSavedLocallyWithoutSession() {
    Toast.makeText(requireContext(), "💾 Guardado localmente (sin sesión)", Toast.LENGTH_SHORT).show()
    btnGuardarTodo.isEnabled = true
    btnGuardarTodo.text = "💾"
}
