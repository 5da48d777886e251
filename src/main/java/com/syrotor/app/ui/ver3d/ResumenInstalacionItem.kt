/*
 * Renders the PresupuestoLinea at a lazy list index with InstalacionLineaCard.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.syrotor.shared.data.model.PresupuestoLinea

public class ResumenInstalacionItem(private val items: List<PresupuestoLinea>) {
    @Composable
    public fun LazyItemScope.Item(index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        InstalacionLineaCard(linea = items[index])
    }
}
