/*
 * Bundles the AuthViewModel and NavHostController received at construction and, each time the
 * object is invoked, composes CuentaScreen with both.
 */
package com.syrotor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.syrotor.app.ui.cuenta.CuentaScreen
import com.syrotor.shared.presentation.viewmodel.AuthViewModel

/**
 * Cuenta. Renderiza [CuentaScreen] con el `authViewModel` y el
 * `navController`.
 */
internal class CuentaRoute(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
) {
    /**
     * The animation scope and back stack entry are accepted but never read, because the account
     * screen takes no route arguments.
     */
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        CuentaScreen(authViewModel = authViewModel, navController = navController)
    }
}
