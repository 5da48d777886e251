/*
 * Resolves a SessionStorage from the Koin scope of the given component each time it is invoked,
 * passing the optional qualifier and parameter factory through unchanged.
 */
package com.syrotor.app.ar

import android.content.ComponentCallbacks

import com.syrotor.shared.data.network.SessionStorage

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SessionStorageLookup(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> SessionStorage {
    override fun invoke(): SessionStorage {
        // The scope is fetched on every call, not cached.
        val scope = callbacks.getKoinScope()
        return scope.get(SessionStorage::class, qualifier, parameters)
    }
}
