/*
 * Back icon for the notifications top bar: a tap pops the current entry from the NavController
 * back stack and returns to the screen beneath it.
 */
package com.syrotor.app.ui.cuenta

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/** Navigation-icon back button of the notifications top bar. */
internal class NotificacionesBackButton(
    private val navController: NavController,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = { navController.popBackStack() }) {
            // Screen readers announce "Volver" for this icon.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
        }
    }
}
