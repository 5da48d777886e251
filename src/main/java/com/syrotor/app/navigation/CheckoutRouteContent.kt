/*
 * Binds CheckoutScreen to a navigation destination. Calling an instance as an extension on
 * AnimatedContentScope renders the screen with the held NavHostController.
 */
package com.syrotor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.syrotor.app.ui.catalogo.CheckoutScreen

class CheckoutRouteContent(
    private val navController: NavHostController,
) {
    /**
     * The back stack entry is ignored, because CheckoutScreen receives only the controller.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        CheckoutScreen(navController)
    }
}
