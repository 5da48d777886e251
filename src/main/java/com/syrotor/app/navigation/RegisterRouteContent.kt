/*
 * Renders RegisterScreen with the shared AuthViewModel. Its back callback pops a single entry, and
 * its success callback moves to CatalogoTienda with the back stack cleared.
 */
package com.syrotor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.syrotor.app.ui.login.RegisterScreen
import com.syrotor.shared.presentation.viewmodel.AuthViewModel

class RegisterRouteContent(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Both callbacks are remembered with navController as the key, so recompositions reuse the
        // same lambdas until the controller changes.
        RegisterScreen(
            viewModel = authViewModel,
            onBack = remember(navController) { { navController.popBackStack() } },
            onRegistroExitoso =
                remember(navController) {
                    {
                        // popUpTo(0) with inclusive is the common idiom for clearing the whole
                        // stack, so pressing back from CatalogoTienda does not lead to the
                        // register screen.
                        navController.navigate(Screen.CatalogoTienda.route) { popUpTo(0) { inclusive = true } }
                    }
                },
        )
    }
}
