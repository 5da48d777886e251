/*
 * Shows the cart from a CartViewModel resolved through Koin. Its items are collected as state, so
 * the screen recomposes when the list changes. An empty list shows a message. Otherwise the screen
 * shows a scrolling list of lines above a total and a checkout button. Each line's buttons send
 * its item id to the view model, which holds the quantities.
 */
package com.syrotor.app.ui.catalogo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.syrotor.app.navigation.Screen
import com.syrotor.shared.data.model.CartItem
import com.syrotor.shared.presentation.viewmodel.CartViewModel
import org.koin.compose.koinInject

/** Carrito: líneas con su cantidad, total y paso a la compra. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CartScreen(navController: NavController) {
    // The same instance is passed to every CartLine, so all edits go through one view model.
    val cartVm: CartViewModel = koinInject()
    // collectAsState turns each emission of the items flow into recomposition, so quantity changes
    // and removals redraw the screen.
    val items by cartVm.items.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Carrito") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver")
                    }
                }
            )
        }
    ) { padding ->
        if (items.isEmpty()) {
            // The Scaffold padding is applied so the content does not sit under the top bar.
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Tu carrito está vacío")
            }
        } else {
            Column(Modifier.padding(padding).fillMaxSize()) {
                // weight(1f) gives the list the leftover height, which keeps the total row pinned
                // at the bottom.
                LazyColumn(
                    Modifier.weight(1f),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Rows are keyed by item id so each row stays matched to its item when lines
                    // are removed. LazyColumn throws if two lines share an id.
                    items(items, key = { it.item.id }) { line -> CartLine(line, cartVm) }
                }
                Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Total: ${formatEuros(cartVm.total)}", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    // Navigating to Checkout leaves the cart on the back stack, so going back
                    // returns here.
                    Button(onClick = { navController.navigate(Screen.Checkout.route) }) { Text("Tramitar pedido") }
                }
            }
        }
    }
}

@Composable
private fun CartLine(line: CartItem, cartVm: CartViewModel) {
    // The id is read once and captured by all three button callbacks.
    val id = line.item.id
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(line.item.nombre, style = MaterialTheme.typography.titleSmall)
                // The unit price is shown through its default toString, while the subtotal goes
                // through formatEuros.
                Text("${line.item.precio} € · ${formatEuros(line.subtotal())}", style = MaterialTheme.typography.bodySmall)
            }
            // This passes cantidad - 1 even when the quantity is 1, so what happens at 0 is left
            // to updateCantidad.
            IconButton(onClick = { cartVm.updateCantidad(id, line.cantidad - 1) }) { Icon(Icons.Default.Remove, "Quitar uno") }
            Text("${line.cantidad}")
            IconButton(onClick = { cartVm.updateCantidad(id, line.cantidad + 1) }) { Icon(Icons.Default.Add, "Añadir uno") }
            IconButton(onClick = { cartVm.removeItem(id) }) { Icon(Icons.Default.Delete, "Eliminar") }
        }
    }
}

/**
 * String.format uses the default locale, so 12.5 becomes "12.50 €" or "12,50 €" depending on the
 * device.
 */
internal fun formatEuros(amount: Double) = "%.2f €".format(amount)
