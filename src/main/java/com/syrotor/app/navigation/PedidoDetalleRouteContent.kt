/*
 * Reads the pedidoId and tipo route arguments from the back stack entry and passes them to
 * PedidoDetalleScreen. For example, pedidoId "42" becomes the integer 42.
 */
package com.syrotor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.syrotor.app.ui.pedidos.PedidoDetalleScreen

class PedidoDetalleRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(back: NavBackStackEntry) {
        // Nothing is shown when the pedidoId argument is missing or not a number.
        val pedidoId =
            back.arguments
                ?.getString("pedidoId")
                ?.toIntOrNull()
                ?: return
        // When the tipo argument is absent it falls back to "tienda", so the screen always
        // receives a non-null string.
        val tipo = back.arguments?.getString("tipo") ?: "tienda"
        PedidoDetalleScreen(pedidoId = pedidoId, tipo = tipo, navController = navController)
    }
}
