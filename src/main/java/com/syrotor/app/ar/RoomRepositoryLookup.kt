/*
 * Resolves a RoomRepository from the Koin scope of the given component each time it is invoked,
 * passing the optional qualifier and parameter factory through unchanged.
 */
package com.syrotor.app.ar

import android.content.ComponentCallbacks

import com.syrotor.shared.data.repository.RoomRepository

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class RoomRepositoryLookup(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> RoomRepository {
    override fun invoke(): RoomRepository {
        // The scope is fetched on every call, not cached.
        val scope = callbacks.getKoinScope()
        return scope.get(RoomRepository::class, qualifier, parameters)
    }
}
