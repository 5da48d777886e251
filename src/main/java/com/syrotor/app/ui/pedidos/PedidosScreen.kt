/*
 * Lists the user's orders and reservations from a Koin-provided PedidosViewModel. It maps the view
 * model's uiState to a spinner, an error text, an empty message or a lazy list.
 * PedidosNavigationIcon and PedidosRefreshAction build the top bar's icon and action from the
 * nullable NavController and the view model. Each list row comes from PedidoItem, given the same
 * list and controller.
 */
package com.syrotor.app.ui.pedidos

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.syrotor.shared.presentation.viewmodel.PedidosUiState
import com.syrotor.shared.presentation.viewmodel.PedidosViewModel

import org.koin.compose.viewmodel.koinViewModel

/**
 * Mis pedidos: pedidos de tienda y reservas del usuario, con su estado. Un toque abre el detalle.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PedidosScreen(navController: NavController?) {
    val vm: PedidosViewModel = koinViewModel()
    // Read through uiState.value in the content below, where each new emission from the view
    // model's flow is picked up.
    val uiState = vm.uiState.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mis pedidos") },
                navigationIcon = { PedidosNavigationIcon(navController)() },
                actions = { PedidosRefreshAction(vm)(this) }
            )
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            when (val state = uiState.value) {
                // Idle and Loading share the spinner, so a state that has not started loading
                // looks the same as one in progress.
                PedidosUiState.Idle, PedidosUiState.Loading -> CircularProgressIndicator()
                is PedidosUiState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error)
                is PedidosUiState.Success -> {
                    val pedidos = state.pedidos
                    // An empty successful result gets its own message instead of an empty list.
                    if (pedidos.isEmpty()) {
                        Text("Aún no tienes pedidos")
                    } else {
                        // Two entries with the same id but a different tipo get distinct keys of
                        // the form "<tipo>-<id>". Duplicate keys within one LazyColumn throw at
                        // runtime.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Pedidos y reservas se numeran aparte: la clave lleva el tipo.
                            items(
                                count = pedidos.size,
                                key = ItemKeyAt({ "${it.tipo}-${it.id}" }, pedidos),
                                contentType = ItemContentTypeAt(NullContentType, pedidos),
                                itemContent = { i -> PedidoItem(pedidos, navController)(this, i) }
                            )
                        }
                    }
                }
            }
        }
    }
}
