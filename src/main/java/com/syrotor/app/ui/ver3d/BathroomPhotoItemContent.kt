/*
 * Shows one uploaded bathroom photo as a thumbnail, whose delete action asks the view model to
 * remove that photo from the room.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.syrotor.shared.data.model.CornerPhotoRemota
import com.syrotor.shared.presentation.viewmodel.CornerPhotosViewModel

internal class BathroomPhotoItemContent(
    private val items: List<CornerPhotoRemota>,
    private val vm: CornerPhotosViewModel,
    private val roomId: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val remota = items[index]
        // Keyed on view model, room and photo, so the same lambda survives recomposition.
        val onDelete = remember(vm, roomId, remota) {
            { vm.deleteFoto(roomId, remota.id) }
        }
        BathroomPhotoThumb(remota, onDelete)
    }
}
