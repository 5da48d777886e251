package com.syrotor.shared.platform

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import java.io.ByteArrayOutputStream

/**
 * Bridge singleton entre la Activity que registra los launchers del Activity Result API
 * y las llamadas que disparan el Photo Picker desde Compose (Android).
 *
 * `registerForActivityResult` tiene que llamarse desde la Activity y no desde un
 * composable. Este singleton actua como puente.
 */
object PhotoPickerActivityHolder {
    private const val TAG = "PhotoPicker"
    /**
     * Points at the last resumed Activity. It is cleared only by that same Activity, so an older
     * onDestroy never wipes a newer registration.
     */
    private var activityRef: Activity? = null
    private var singleLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null
    private var multiLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null
    /**
     * Only one pick can be pending. A second requestPick replaces these callbacks, and the first
     * caller's onFinished never runs.
     */
    private var pendingOnPicked: ((ByteArray) -> Unit)? = null
    private var pendingOnFinished: (() -> Unit)? = null

    /** Llamado en cada onResume de la Activity (ver PhotoPickerHost.kt). */
    fun registerLaunchers(
        activity: Activity,
        singleLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
        multiLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
    ) {
        activityRef = activity
        this.singleLauncher = singleLauncher
        this.multiLauncher = multiLauncher
        Log.d(TAG, "Launchers registered with activity=$activity")
    }

    /** Olvida los launchers si pertenecen a esta Activity. Se llama en onDestroy. */
    fun unregister(activity: Activity) {
        if (activityRef === activity) {
            activityRef = null
            singleLauncher = null
            multiLauncher = null
        }
    }

    /**
     * Lanza el Photo Picker del sistema (single = un URI, multi = varios URIs),
     * limitado a imagenes.
     */
    fun requestPick(
        multi: Boolean,
        onPicked: (ByteArray) -> Unit,
        onFinished: () -> Unit,
    ) {
        val launcher = if (multi) multiLauncher else singleLauncher
        // Without launchers onFinished still runs, so callers waiting on it are not left hanging.
        if (launcher == null) {
            Log.e(TAG, "Launcher NULL — MainActivity no registró los launchers")
            onFinished()
            return
        }

        pendingOnPicked = onPicked
        pendingOnFinished = onFinished

        val request = PickVisualMediaRequest.Builder()
            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
            .build()
        try {
            launcher.launch(request)
        } catch (e: Exception) {
            Log.e(TAG, "launcher.launch falló: ${e.message}", e)
            // Cleared so a later result cannot be delivered to this failed request.
            pendingOnPicked = null
            pendingOnFinished = null
            onFinished()
        }
    }

    /** Llamado por el callback de ActivityResult single-image. */
    fun onResultSingle(ctx: Context, uri: Uri?) {
        Log.d(TAG, "onResultSingle uri=$uri")
        // Callbacks are taken and cleared before any work, so each result is delivered at most
        // once.
        val onPicked = pendingOnPicked.also { pendingOnPicked = null }
        val onFinished = pendingOnFinished.also { pendingOnFinished = null }
        // A null uri means the user dismissed the picker, so only onFinished runs.
        if (uri == null) {
            onFinished?.invoke()
            return
        }
        // A read or decode failure is logged and dropped. onFinished still runs afterwards.
        runCatching { readJpegFromUri(ctx, uri) }
            .onFailure { Log.e(TAG, "readJpegFromUri: ${it.message}", it) }
            .getOrNull()
            ?.let { bytes -> onPicked?.invoke(bytes) }
        onFinished?.invoke()
    }

    /** Llamado por el callback de ActivityResult multi. */
    fun onResultMulti(ctx: Context, uris: List<Uri>) {
        Log.d(TAG, "onResultMulti count=${uris.size}")
        val onPicked = pendingOnPicked.also { pendingOnPicked = null }
        val onFinished = pendingOnFinished.also { pendingOnFinished = null }
        // An empty list skips the loop, and only onFinished runs.
        for (uri in uris) {
            runCatching { readJpegFromUri(ctx, uri) }
                .onFailure { Log.e(TAG, "readJpegFromUri(${uri}): ${it.message}", it) }
                .getOrNull()
                ?.let { bytes -> onPicked?.invoke(bytes) }
        }
        onFinished?.invoke()
    }

    /**
     * Lee el contenido de un URI desde ContentResolver y decodifica a JPEG bytes.
     * Re-encodea (calidad 80%) para limitar el tamano almacenado.
     */
    private fun readJpegFromUri(ctx: Context, uri: Uri): ByteArray {
        val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IllegalStateException("No stream para $uri")
        // decodeByteArray returns null for data it cannot decode. The throw lets the callers'
        // runCatching skip that photo.
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IllegalStateException("No image decode")
        val out = ByteArrayOutputStream()
        // The output is always JPEG at quality 80, whatever the source format was.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out)
        // Frees the pixels right after compress, so bmp must not be used past this line.
        bmp.recycle()
        val result = out.toByteArray()
        Log.d(TAG, "readJpegFromUri OK uri=$uri size=${result.size} bytes")
        return result
    }
}
