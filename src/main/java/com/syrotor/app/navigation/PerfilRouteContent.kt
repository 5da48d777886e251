/*
 * Renders PerfilScreen for its destination with the shared AuthViewModel and the held
 * NavHostController, which the screen uses for its own navigation.
 */
package com.syrotor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.syrotor.app.ui.cuenta.PerfilScreen
import com.syrotor.shared.presentation.viewmodel.AuthViewModel

class PerfilRouteContent(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
) {
    /**
     * The back stack entry is ignored. Both dependencies come from the constructor rather than
     * from route arguments.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        PerfilScreen(authViewModel = authViewModel, navController = navController)
    }
}
