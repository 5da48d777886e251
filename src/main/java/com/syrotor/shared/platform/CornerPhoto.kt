/*
 * Stores a photo's local path for one corner index, with optional timestamp.
 */
package com.syrotor.shared.platform

data class CornerPhoto(
    val cornerIndex: Int,
    val localPath: String,
    val timestamp: Long = 0
)
