/*
 * Renders LoginScreen with the shared AuthViewModel and turns its two link callbacks into
 * navigation calls to the Register and ForgotPassword routes.
 */
package com.syrotor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.syrotor.app.ui.login.LoginScreen
import com.syrotor.shared.presentation.viewmodel.AuthViewModel

class LoginRouteContent(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Each callback is wrapped in remember keyed on navController. The same lambda instance
        // then survives recompositions, and a new one is built only when the controller changes.
        LoginScreen(
            viewModel = authViewModel,
            onRegistro = remember(navController) { { navController.navigate(Screen.Register.route) } },
            onForgotPassword = remember(navController) { { navController.navigate(Screen.ForgotPassword.route) } },
        )
    }
}
