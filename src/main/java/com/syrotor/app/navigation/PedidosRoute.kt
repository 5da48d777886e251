/*
 * Holds the NavHostController given at construction and composes PedidosScreen with it on each
 * invocation.
 */
package com.syrotor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.syrotor.app.ui.pedidos.PedidosScreen

/**
 * Mis pedidos. Renderiza [PedidosScreen] con el `navController`.
 */
internal class PedidosRoute(
    private val navController: NavHostController,
) {
    /**
     * Both parameters go unread; the orders screen needs no arguments from the entry.
     */
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        PedidosScreen(navController = navController)
    }
}
