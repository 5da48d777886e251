/*
 * Wraps a PresupuestoResumen as a lazy list item that shows it with ResumenEconomicoCard and holds
 * no state of its own.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.syrotor.shared.data.model.PresupuestoResumen

internal class ResumenEconomicoItem(private val resumen: PresupuestoResumen) {
    @Composable
    public fun LazyItemScope.Item() {
        ResumenEconomicoCard(resumen = resumen)
    }
}
