/*
 * Starts Koin when the process starts, with the app context and sharedModule, which the UI's
 * koinViewModel and koinInject calls resolve from.
 */
package com.syrotor.app

import android.app.Application

import com.syrotor.shared.sharedModule

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class SyroTorApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@SyroTorApplication)
            modules(sharedModule)
        }
    }
}
