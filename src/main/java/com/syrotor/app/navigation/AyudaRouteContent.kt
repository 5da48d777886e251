/*
 * Binds AyudaScreen to a navigation destination. Calling an instance as an extension on
 * AnimatedContentScope renders that screen with the held NavHostController.
 */
package com.syrotor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.syrotor.app.ui.cuenta.AyudaScreen

class AyudaRouteContent(
    private val navController: NavHostController,
) {
    /**
     * The back stack entry is not read, because AyudaScreen takes no route arguments.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        AyudaScreen(navController)
    }
}
