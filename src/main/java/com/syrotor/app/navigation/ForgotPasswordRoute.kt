/*
 * Composes ForgotPasswordScreen with the stored AuthViewModel and maps the screen's back action
 * onto the NavHostController's back stack.
 */
package com.syrotor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.syrotor.app.ui.login.ForgotPasswordScreen
import com.syrotor.shared.presentation.viewmodel.AuthViewModel

/**
 * Pantalla de recupero de contraseña.
 * El popBackStack devuelve a la pantalla previa.
 */
internal class ForgotPasswordRoute(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        // onBack pops only the top entry, and the Boolean result of popBackStack is ignored. That
        // result is false when nothing could be popped.
        ForgotPasswordScreen(
            authViewModel = authViewModel,
            onBack = { navController.popBackStack() },
        )
    }
}
