/*
 * Builds the account options card as a column of four rows (profile, orders, notifications and
 * help), each separated by a divider and each navigating to its screen's route through the shared
 * NavController. The unread count is a State<Int> read during composition, so when it changes the
 * notifications row recomposes with a new subtitle and badge.
 */
package com.syrotor.app.ui.cuenta

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.syrotor.app.navigation.Screen

/** Content of the account options card. */
internal class CuentaAccountsColumn(
    private val navController: NavController,
    private val noLeidas: State<Int>,
) {

    /**
     * The invoke operator lets a caller use an instance like a composable function, for example
     * accounts(this) inside a ColumnScope.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // ── Cuenta ────────────────────────────────────────────────────
            AccountOption(
                icon     = Icons.Default.Person,
                label    = "Perfil",
                subtitle = "Ver y editar datos",
                onClick  = { navController.navigate(Screen.Perfil.route) },
            )
            // Dividers are inset 16dp on both sides, so they do not reach the card's edges.
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))
            AccountOption(
                icon     = Icons.Default.ShoppingBag,
                label    = "Mis Pedidos",
                subtitle = "Historial y estado en tiempo real",
                onClick  = { navController.navigate(Screen.Pedidos.route) },
            )
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))
            // For a count of 3 this gives "3 sin leer". For 0 or any negative value it falls to
            // "Sin alertas nuevas".
            val notifSubtitle = when {
                noLeidas.value > 0 -> "${noLeidas.value} sin leer"
                else               -> "Sin alertas nuevas"
            }
            // Reading noLeidas.value here subscribes this composition to the state. The badge gets
            // the raw count, the same value that chose the subtitle.
            AccountOption(
                icon        = Icons.Default.Notifications,
                label       = "Notificaciones",
                subtitle    = notifSubtitle,
                badgeNumber = noLeidas.value,
                onClick     = { navController.navigate(Screen.Notificaciones.route) },
            )
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))
            AccountOption(
                icon     = Icons.Default.Help,
                label    = "Ayuda y soporte",
                subtitle = "FAQs y contacto",
                onClick  = { navController.navigate(Screen.Ayuda.route) },
            )
        }
    }
}
