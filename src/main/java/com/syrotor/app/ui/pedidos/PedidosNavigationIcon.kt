/*
 * Shows a back arrow that pops the navigation back stack, but only when a NavController is
 * present. With none, nothing is drawn, so screens reached without navigation get no back button.
 */
package com.syrotor.app.ui.pedidos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class PedidosNavigationIcon(
    private val navController: NavController?,
) {
    @Composable
    operator fun invoke() {
        // This null check also lets the click lambda call navController directly through a smart
        // cast.
        if (navController != null) {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Atrás"
                )
            }
        }
    }
}
