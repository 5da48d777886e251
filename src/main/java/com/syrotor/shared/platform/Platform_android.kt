package com.syrotor.shared.platform

actual fun getPlatformName(): String = "Android"

/**
 * True on every Android device, since no runtime capability check is made.
 */
actual val isARSupported: Boolean
    get() = true
