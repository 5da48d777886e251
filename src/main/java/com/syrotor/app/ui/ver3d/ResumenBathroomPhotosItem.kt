/*
 * Renders the bathroom photo uploader as a list item and stores whether photos exist in the
 * MutableState passed in by the caller.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ResumenBathroomPhotosItem(
    private val roomId: String,
    private val hasBathroomPhotos: MutableState<Boolean>
) {
    @Composable
    public fun LazyItemScope.Item() {
        // remember keeps one callback instance across recompositions, so the uploader gets a
        // stable lambda.
        val onPhotosChanged = remember {
            { has: Boolean -> hasBathroomPhotos.value = has }
        }
        BathroomPhotosUploader(roomId = roomId, onPhotosChanged = onPhotosChanged)
    }
}
