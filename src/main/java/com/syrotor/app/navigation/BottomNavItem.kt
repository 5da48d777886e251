/*
 * Pairs a Screen with the label and icon shown for one bottom-bar entry.
 */
package com.syrotor.app.navigation

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val screen: Screen,
    val label: String,
    val icon: ImageVector
)
