// Stand-in for ARCore's com.google.ar.core.ArCoreApk (the ARCore SDK is not in the build): the
// stand-in device has "Google Play Services for AR" installed.
package com.google.ar.core

import android.app.Activity
import android.content.Context

class ArCoreApk private constructor() {
    enum class Availability { SUPPORTED_INSTALLED, SUPPORTED_APK_TOO_OLD, SUPPORTED_NOT_INSTALLED }

    fun checkAvailability(context: Context) = Availability.SUPPORTED_INSTALLED

    /** Nothing to install on the stand-in device. */
    fun requestInstall(activity: Activity, userRequestedInstall: Boolean) {}

    companion object {
        private val instance = ArCoreApk()
        @JvmStatic fun getInstance() = instance
    }
}
