/*
 * Resolves a PresupuestoViewModel from the Koin scope of the given Android component each time it
 * is invoked, passing the optional qualifier and lazy parameters straight through.
 */
package com.syrotor.app.ar

import android.content.ComponentCallbacks
import com.syrotor.shared.presentation.viewmodel.PresupuestoViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Provider de PresupuestoViewModel desde el scope de Koin del componente
class PresupuestoViewModelProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> PresupuestoViewModel {
    /**
     * Each call runs a new scope lookup, so whether the same instance comes back depends on how
     * the Koin definition is declared.
     */
    override fun invoke(): PresupuestoViewModel =
        callbacks.getKoinScope().get(PresupuestoViewModel::class, qualifier, parameters)
}
