/*
 * Hands every caller the same shared PhotoPicker instance.
 */
package com.syrotor.shared.platform

private const val TAG = "PhotoPicker"

private val sharedPicker = PhotoPicker()

fun providePhotoPicker(): PhotoPicker {
    return sharedPicker
}
