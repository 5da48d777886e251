package com.syrotor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.syrotor.app.ui.espacios.Ver3dScreen

/**
 * Vista 3D. Renderiza [Ver3dScreen] usando el `roomId` extraído de los
 * argumentos; sin `roomId` no se renderiza nada.
 */
internal class Ver3dRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        back: NavBackStackEntry,
    ) {
        // A missing bundle or roomId returns before drawing, leaving a blank destination on the
        // stack without navigating away or raising an error.
        val roomId = back.arguments?.getString("roomId") ?: return
        Ver3dScreen(roomId = roomId, navController = navController)
    }
}
