/*
 * Resolves SessionStorage from the given component's Koin scope whenever it is invoked, passing
 * the optional qualifier and parameter supplier through.
 */
package com.syrotor.app.ar

import android.content.ComponentCallbacks
import com.syrotor.shared.data.network.SessionStorage
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Provider de SessionStorage desde Koin
class SessionStorageProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> SessionStorage {
    /**
     * Nothing is cached here, and each call does a fresh scope lookup.
     */
    override fun invoke(): SessionStorage =
        callbacks.getKoinScope().get(SessionStorage::class, qualifier, parameters)
}
