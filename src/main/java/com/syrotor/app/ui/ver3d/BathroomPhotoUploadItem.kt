/*
 * Shows the add-photo tile, which is disabled while an upload runs. Tapping it opens the platform
 * photo picker and passes each picked image to the view model for upload. pickerOpened stays true
 * until the picker's second callback, and lastBytes keeps the most recent image.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.syrotor.shared.platform.providePhotoPicker
import com.syrotor.shared.presentation.viewmodel.CornerPhotosViewModel

internal class BathroomPhotoUploadItem(
    private val vm: CornerPhotosViewModel,
    private val roomId: String,
    private val uploading: State<Boolean>,
    private val pickerOpened: MutableState<Boolean>,
    private val lastBytes: MutableState<ByteArray?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val enabled = !uploading.value
        // Keyed only on vm and roomId. The lambda reads the State holders when it runs, so it
        // still sees their current values.
        val onAdd = remember(vm, roomId) {
            {
                pickerOpened.value = true
                providePhotoPicker().pickPhotos(
                    { bytes: ByteArray ->
                        lastBytes.value = bytes
                        vm.uploadBathroomPhoto(roomId, bytes)
                    },
                    { pickerOpened.value = false }
                )
                // This keeps the lambda's type () -> Unit whatever pickPhotos returns.
                Unit
            }
        }
        AddPhotoTile(enabled, onAdd)
    }
}
