/*
 * Shows the account tab as one scrolling column: a card with the current user's name and email, a
 * card of account options built by CuentaAccountsColumn with the unread notification count, and a
 * logout button.
 */
package com.syrotor.app.ui.cuenta

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.syrotor.shared.presentation.viewmodel.AuthViewModel
import com.syrotor.shared.presentation.viewmodel.NotificacionesViewModel

import org.koin.compose.koinInject

/**
 * Pestaña Cuenta: datos del usuario, opciones de cuenta y cierre de sesión. Al cerrar sesión el
 * estado vuelve a Idle y MainActivity lleva a Login.
 */
@Composable
fun CuentaScreen(authViewModel: AuthViewModel, navController: NavController) {
    // currentUser may be null, and name and email then show as empty text.
    val user = authViewModel.currentUser.collectAsState()
    val notificacionesVm: NotificacionesViewModel = koinInject()
    // Passed on as a State to the options card rather than read here.
    val noLeidas = notificacionesVm.noLeidas.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Mi cuenta", style = MaterialTheme.typography.headlineSmall)
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Text(user.value?.name.orEmpty(), style = MaterialTheme.typography.titleMedium)
                Text(user.value?.email.orEmpty(), style = MaterialTheme.typography.bodyMedium)
            }
        }
        // CuentaAccountsColumn returns a content function, which is then invoked with the card's
        // ColumnScope as this.
        Card(Modifier.fillMaxWidth()) { CuentaAccountsColumn(navController, noLeidas)(this) }
        // Only calls logout, and no navigation happens here.
        OutlinedButton(onClick = { authViewModel.logout() }, modifier = Modifier.fillMaxWidth()) {
            Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null)
            Text("Cerrar sesión", Modifier.padding(start = 8.dp))
        }
    }
}
