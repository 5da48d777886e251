package com.syrotor.shared.platform

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Helper que MainActivity llama en su onCreate para preparar los launchers del
 * Photo Picker y conectarlos con el bridge PhotoPickerActivityHolder.
 */
fun ComponentActivity.installPhotoPickerSupport() {
    // registerForActivityResult must be called before the Activity is started, which is why this
    // runs from onCreate.
    val single = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        PhotoPickerActivityHolder.onResultSingle(this, uri)
    }
    // Multi selection is capped at 10 images.
    val multi = registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(10)) { uris ->
        PhotoPickerActivityHolder.onResultMulti(this, uris)
    }

    // Registrar los launchers con la activity actual en cada onResume.
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            // Registering on every resume keeps the holder pointing at the visible Activity after
            // a recreation.
            PhotoPickerActivityHolder.registerLaunchers(this@installPhotoPickerSupport, single, multi)
        }
        override fun onDestroy(owner: LifecycleOwner) {
            PhotoPickerActivityHolder.unregister(this@installPhotoPickerSupport)
        }
    })
}
