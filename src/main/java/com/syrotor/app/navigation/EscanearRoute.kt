/*
 * Keeps the NavHostController given at construction, so that invoking this object composes
 * EscanearScreen with that controller.
 */
package com.syrotor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.syrotor.app.ui.escanear.EscanearScreen

/**
 * Tab Escanear. Renderiza [EscanearScreen] con el `navController`.
 */
internal class EscanearRoute(
    private val navController: NavHostController,
) {
    /**
     * Neither argument is read; the scan screen gets only the stored controller.
     */
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        EscanearScreen(navController = navController)
    }
}
