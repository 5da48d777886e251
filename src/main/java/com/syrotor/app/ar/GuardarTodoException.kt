/*
 * Reports a failed save with the exception's message in a long toast, then re-enables the save
 * button.
 */
package com.syrotor.app.ar

import android.widget.Toast

internal fun Ver3dFragmentWrapper.showSaveException(e: Exception) {
    Toast.makeText(requireContext(), "❌ Error: ${e.message}", Toast.LENGTH_LONG).show()
    btnGuardarTodo.isEnabled = true
    btnGuardarTodo.text = "💾"
}
