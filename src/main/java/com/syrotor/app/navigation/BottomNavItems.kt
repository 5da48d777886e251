/*
 * Builds the bottom bar tabs, each pairing a Screen with a localized label and an icon. It also
 * provides two helpers that wrap an item's icon or label into composable lambdas for the bar to
 * show.
 */
package com.syrotor.app.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.ViewInAr
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.syrotor.app.R

/**
 * Pestañas de la barra inferior, en su orden.
 */
val bottomNavItems: List<BottomNavItem>
    @Composable get() = listOf(
        BottomNavItem(Screen.Espacios, stringResource(R.string.nav_espacios), Icons.Filled.Home),
        BottomNavItem(Screen.Escanear, stringResource(R.string.nav_escanear), Icons.Filled.ViewInAr),
        BottomNavItem(Screen.CatalogoTienda, stringResource(R.string.nav_catalogo), Icons.Filled.Storefront),
        BottomNavItem(Screen.Pedidos, stringResource(R.string.nav_pedidos), Icons.Filled.Receipt),
        BottomNavItem(Screen.Cuenta, stringResource(R.string.nav_cuenta), Icons.Filled.Person),
    )

/**
 * The tab label doubles as the icon's content description for accessibility.
 */
internal fun BottomNavIconContent(item: BottomNavItem): @Composable () -> Unit =
    { Icon(item.icon, contentDescription = item.label) }

internal fun BottomNavLabelContent(item: BottomNavItem): @Composable () -> Unit =
    { Text(item.label) }
