/*
 * Shows the notifications from the view model's UI state under a primary-coloured top bar with a
 * back button and a mark-all action. Idle and loading show a spinner, an error shows its message,
 * and success shows either an empty-list message or a lazy list. The list's keys, content types
 * and rows come from helper functions given the list and the view model.
 */
package com.syrotor.app.ui.cuenta

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.syrotor.shared.presentation.viewmodel.NotificacionesUiState
import com.syrotor.shared.presentation.viewmodel.NotificacionesViewModel

import org.koin.compose.koinInject

/** Notificaciones del usuario; un toque marca como leída, y la barra marca todas. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificacionesScreen(navController: NavController) {
    // Instancia única (single de Koin): el contador de Cuenta es el mismo.
    val vm: NotificacionesViewModel = koinInject()
    // Kept as a State so the mark-all action can read the current state itself.
    val uiState = vm.uiState.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Notificaciones") },
                navigationIcon = { NotificacionesBackButton(navController)() },
                actions = { NotificacionesMarkAllAction(vm, uiState)(this) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            )
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // Binding the value to state lets the Error and Success branches smart-cast to read
            // their fields.
            when (val state = uiState.value) {
                // Idle is treated like loading, so a spinner shows before any result arrives.
                NotificacionesUiState.Idle, NotificacionesUiState.Loading -> CircularProgressIndicator()
                is NotificacionesUiState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error)
                is NotificacionesUiState.Success -> {
                    val notificaciones = state.notificaciones
                    // An empty success list shows a message instead of an empty LazyColumn.
                    if (notificaciones.isEmpty()) {
                        Text("No tienes notificaciones")
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Items are addressed by index into notificaciones. The key function
                            // built from each id must give distinct keys, since LazyColumn rejects
                            // a key used twice in one list. Content types start from the default
                            // that returns null for any item, and each row is built from its index
                            // together with the view model.
                            items(
                                count = notificaciones.size,
                                key = NotificacionesKeyOf({ it.id }, notificaciones),
                                contentType = NotificacionesContentTypeOf(NotificacionesDefaultContentType, notificaciones),
                                itemContent = { i -> NotificacionesItemContent(notificaciones, vm)(this, i) },
                            )
                        }
                    }
                }
            }
        }
    }
}
