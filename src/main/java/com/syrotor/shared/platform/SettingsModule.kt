/*
 * Provides a Koin module whose settings live in the app's private shared preferences file.
 */
package com.syrotor.shared.platform

import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Android-specific Settings module provider
 */
fun createSettingsModule() = module {
    // Koin builds this Settings once and reuses it for every request.
    single<Settings> {
        SharedPreferencesSettings(
            androidContext().getSharedPreferences("syrotor_prefs", android.content.Context.MODE_PRIVATE)
        )
    }
}
