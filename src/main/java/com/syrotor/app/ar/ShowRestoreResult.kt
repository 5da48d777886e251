/*
 * Ends a restore pass by hiding the loader and requesting a redraw, then builds a summary from the
 * failed and restored counters and logs it.
 */
package com.syrotor.app.ar

import android.util.Log
import android.widget.Toast
import kotlin.jvm.internal.Ref

internal suspend fun Ver3dFragmentWrapper.showRestoreResult(
    failedCount: Ref.IntRef,
    restoredCount: Ref.IntRef,
) {
    loadingContainer.visibility = android.view.View.GONE
    glSurface.requestRender()

    // The zero-failure branch is checked first, so 0 restored and 0 failed still gives the success
    // text, while 3 restored and 2 failed falls to else.
    val msg = when {
        failedCount.element == 0 ->
            "✅ ${restoredCount.element} objetos restaurados"
        restoredCount.element == 0 ->
            "⚠️ No se pudieron restaurar objetos (¿catálogo no disponible?)"
        else ->
            "✅ ${restoredCount.element} restaurados · ⚠️ ${failedCount.element} fallaron"
    }
    Log.d(TAG, msg)

    // Solo mostrar toast si hubo fallos
    if (failedCount.element > 0) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
    }
}
