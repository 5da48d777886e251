/*
 * Shows a long toast for a failed local save, then re-enables and relabels the save button.
 */
package com.syrotor.app.ar

import android.widget.Toast

internal fun Ver3dFragmentWrapper.showLocalSaveError() {
    Toast.makeText(requireContext(), "❌ Error guardando en local", Toast.LENGTH_LONG).show()
    btnGuardarTodo.isEnabled = true
    btnGuardarTodo.text = "💾"
}
