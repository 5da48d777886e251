/*
 * Draws one bottom bar item per entry in bottomNavItems. Each item is marked selected from the
 * observed back stack state, and a click switches tabs while saving and restoring each tab's
 * state.
 */
package com.syrotor.app.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

class NavigationBarItemsContent(
    private val navController: NavHostController,
    private val currentBackStack: State<NavBackStackEntry?>,
) {
    @Composable
    operator fun RowScope.invoke() {
        bottomNavItems.forEach { item ->
            NavigationBarItem(
                selected = currentBackStack.value?.destination?.hierarchy?.any {
                    it.route == item.screen.route
                } == true,
                onClick = remember(navController, item) {
                    {
                        navController.navigate(item.screen.route) {
                            // Popping to the start destination keeps the stack from growing on
                            // each tab switch, and saveState stores what was popped.
                            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                            // Reselecting the current tab does not push a second copy.
                            launchSingleTop = true
                            // Brings back the state saved earlier for the target tab.
                            restoreState = true
                        }
                    }
                },
                icon = BottomNavIconContent(item),
                label = BottomNavLabelContent(item),
            )
        }
    }
}
