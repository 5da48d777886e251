package com.syrotor.shared.platform

/**
 * Photo Picker multi-plataforma.
 *
 * En Android esta clase es un wrapper fino: solo "lanza" el picker (delegando en
 * PhotoPickerActivityHolder). El resultado se entrega via callback `onPicked`.
 */
class PhotoPicker {

    /**
     * Pick a single photo. Invokes onPicked with the selected bytes; onFinished is invoked when the pick ends.
     */
    fun pickPhoto(onPicked: (ByteArray) -> Unit, onFinished: () -> Unit = {}) {
        // onFinished also runs after a successful pick, because the holder calls onFinished on every
        // outcome.
        PhotoPickerActivityHolder.requestPick(multi = false, onPicked = onPicked, onFinished = onFinished)
    }

    /**
     * Pick multiple photos in one go.
     * Invokes onPicked with each successfully read photo.
     */
    fun pickPhotos(onPicked: (ByteArray) -> Unit, onFinished: () -> Unit = {}) {
        // Photos that fail to read or decode are skipped, and onFinished still runs once at the
        // end.
        PhotoPickerActivityHolder.requestPick(multi = true, onPicked = onPicked, onFinished = onFinished)
    }
}
