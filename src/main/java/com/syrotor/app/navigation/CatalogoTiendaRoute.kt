package com.syrotor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.syrotor.app.ui.catalogo.CatalogoTiendaScreen

/**
 * Catálogo de la tienda. Renderiza [CatalogoTiendaScreen] con el
 * `navController`.
 */
internal class CatalogoTiendaRoute(
    private val navController: NavHostController,
) {
    /**
     * Scope and entry are unused because the catalogue reads no arguments; the parameters only
     * keep the shared route call shape.
     */
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        CatalogoTiendaScreen(navController = navController)
    }
}
