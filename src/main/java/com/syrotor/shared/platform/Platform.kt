/*
 * Reports the platform name as Android and always reports AR as supported.
 */
package com.syrotor.shared.platform

fun getPlatformName(): String = "Android"

val isARSupported: Boolean
    get() = true
