/*
 * Stores the NavHostController passed at construction and hands it to EspaciosScreen on every
 * invocation of the route object.
 */
package com.syrotor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.syrotor.app.ui.espacios.EspaciosScreen

/**
 * Tab Espacios. Renderiza [EspaciosScreen] con el `navController`.
 */
internal class EspaciosRoute(
    private val navController: NavHostController,
) {
    /**
     * Scope and entry are accepted but ignored, since this screen takes no route arguments.
     */
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        EspaciosScreen(navController = navController)
    }
}
