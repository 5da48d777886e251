/*
 * Keeps the device screen awake while the calling composable stays in composition. It sets the
 * window's keep-screen-on flag on entry and clears it when the effect is disposed.
 */
package com.syrotor.app.platform

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

@Composable
fun KeepScreenOnEffect() {
    val context = LocalContext.current
    // Keyed on context, so a changed context runs onDispose on the old window before setting the
    // flag on the new one.
    DisposableEffect(context) {
        // With no Activity found, activity is null and both flag calls are skipped.
        val activity = findActivity(context)
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

// Recorre la cadena de ContextWrapper hasta encontrar la Activity que controla la ventana.
private fun findActivity(context: Context): Activity? {
    var ctx = context
    // Activity is itself a ContextWrapper, so it is checked inside the loop before unwrapping
    // further.
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}
