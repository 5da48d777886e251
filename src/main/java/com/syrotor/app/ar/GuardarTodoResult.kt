/*
 * Reports a save result: success shows how many placed objects were saved, while failure shows the
 * error message in a longer toast.
 */
package com.syrotor.app.ar

import android.widget.Toast

import com.syrotor.shared.data.model.PlacedObject3D
import com.syrotor.shared.data.model.Room3DModel

internal fun Ver3dFragmentWrapper.showSaveResult(
    result: Result<Room3DModel>,
    placedObject3DList: List<PlacedObject3D>
) {
    // A null exception means the Result succeeded.
    val exception = result.exceptionOrNull()
    if (exception == null) {
        Toast.makeText(requireContext(), "✅ Guardado: ${placedObject3DList.size} objetos", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(
            requireContext(),
            "💾 Local OK · ⚠️ Servidor: ${exception.message}",
            Toast.LENGTH_LONG
        ).show()
    }
    // The button is restored on both branches, so another save can start.
    btnGuardarTodo.isEnabled = true
    btnGuardarTodo.text = "💾"
}
