/*
 * Supplies a refresh button for a top bar row that asks the PedidosViewModel to reload orders on
 * each click.
 */
package com.syrotor.app.ui.pedidos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

import com.syrotor.shared.presentation.viewmodel.PedidosViewModel

internal class PedidosRefreshAction(
    private val vm: PedidosViewModel,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The button keeps no state of its own. Each tap only calls loadPedidos, and any reload
        // result must reach the screen through the view model.
        IconButton(onClick = { vm.loadPedidos() }) {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "Actualizar pedidos"
            )
        }
    }
}
