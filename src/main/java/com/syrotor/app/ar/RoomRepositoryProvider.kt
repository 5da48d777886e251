/*
 * A function object that looks up RoomRepository in the component's Koin scope on every call,
 * passing the optional qualifier and parameter supplier through unchanged.
 */
package com.syrotor.app.ar

import android.content.ComponentCallbacks
import com.syrotor.shared.data.repository.RoomRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Provider de RoomRepository desde Koin
class RoomRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> RoomRepository {
    /**
     * The lookup happens at call time, not at construction, so the scope must be ready when this
     * is invoked.
     */
    override fun invoke(): RoomRepository =
        callbacks.getKoinScope().get(RoomRepository::class, qualifier, parameters)
}
