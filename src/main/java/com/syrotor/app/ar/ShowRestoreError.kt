/*
 * Hides the loading indicator and reports a failed restore in a long toast.
 */
package com.syrotor.app.ar

import android.widget.Toast

internal suspend fun Ver3dFragmentWrapper.showRestoreError(e: Exception) {
    loadingContainer.visibility = android.view.View.GONE
    // If the exception has no message, the template prints the text null.
    Toast.makeText(
        requireContext(),
        "Error restaurando objetos: ${e.message}",
        Toast.LENGTH_LONG,
    ).show()
}
