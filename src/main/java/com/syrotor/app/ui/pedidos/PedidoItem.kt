/*
 * Renders the Pedido at a list index as a card. Clicking the card navigates to that order's detail
 * route, which is built from its id and tipo.
 */
package com.syrotor.app.ui.pedidos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.syrotor.app.navigation.Screen
import com.syrotor.shared.data.model.Pedido

internal class PedidoItem(
    private val items: List<Pedido>,
    private val navController: NavController?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the index must refer to this same list.
        val pedido = items[index]
        PedidoCard(
            pedido = pedido,
            onClick = {
                navController?.navigate(
                    Screen.PedidoDetalle.createRoute(pedido.id, pedido.tipo)
                )
            }
        )
    }
}
