/*
 * Shows the store catalogue in a Scaffold. The top bar has the store name and a cart button whose
 * badge counts units, and the grid is delegated to CatalogoTiendaScreenContent along with the
 * catalogue view model's states. Two local holders tie that content to this screen: showDetail
 * opens the item dialog while it holds an item, and addedSnack triggers a one-off snackbar while
 * it holds a product name. Confirming the dialog adds the item to the cart, sets the snackbar name
 * and closes the dialog, in that order.
 */
package com.syrotor.app.ui.catalogo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.syrotor.app.navigation.Screen
import com.syrotor.shared.data.model.CatalogoTiendaItem
import com.syrotor.shared.presentation.viewmodel.CartViewModel
import com.syrotor.shared.presentation.viewmodel.CatalogoTiendaViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Catálogo de la tienda: cuadrícula con búsqueda y filtros, detalle de cada ítem y acceso al
 * carrito compartido.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CatalogoTiendaScreen(navController: NavController) {
    val vm: CatalogoTiendaViewModel = koinViewModel()
    // The cart view model comes straight from the Koin container rather than this destination's
    // ViewModel store, so its lifetime follows its Koin definition, not this screen.
    val cartVm: CartViewModel = koinInject()
    val cartItems = cartVm.items.collectAsState()
    val showDetail = remember { mutableStateOf<CatalogoTiendaItem?>(null) }
    val addedSnack = remember { mutableStateOf<String?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the name, so setting it starts a snackbar, and clearing it afterwards lets the same
    // name fire again. Adding the same product while its snackbar is still up leaves the key
    // unchanged, so no second snackbar appears. Adding a different product restarts the effect and
    // replaces the snackbar.
    LaunchedEffect(addedSnack.value) {
        val nombre = addedSnack.value ?: return@LaunchedEffect
        // showSnackbar suspends until the snackbar is dismissed or times out, so the name is
        // cleared only after that.
        snackbarHostState.showSnackbar("$nombre añadido al carrito")
        addedSnack.value = null
    }

    // The content receives State holders rather than plain values, so each value is read where it
    // is used, plus the two holders that the dialog and snackbar here react to.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(cartVm.storeName ?: "Tienda") },
                actions = {
                    IconButton(onClick = { navController.navigate(Screen.Cart.route) }) {
                        // Counts units, not lines: two of one item and three of another show 5,
                        // and an empty cart draws no badge.
                        BadgedBox(badge = {
                            val count = cartItems.value.sumOf { it.cantidad }
                            if (count > 0) Badge { Text("$count") }
                        }) { Icon(Icons.Default.ShoppingCart, "Carrito") }
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        CatalogoTiendaScreenContent(
            padding, vm.uiState.collectAsState(), vm, vm.searchQuery.collectAsState(),
            vm.categories.collectAsState(), vm.selectedCategory.collectAsState(),
            vm.subcategories.collectAsState(), vm.selectedSubcategory.collectAsState(),
            vm.filteredItems.collectAsState(), cartVm, navController, showDetail, addedSnack
        )
    }

    // The dialog exists only while showDetail holds an item, and both dismissing and Cerrar set it
    // back to null.
    showDetail.value?.let { item ->
        AlertDialog(
            onDismissRequest = { showDetail.value = null },
            title = { Text(item.nombre) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    AsyncImage(item.fullImagenDelante, item.nombre, Modifier.fillMaxWidth().height(180.dp))
                    Text("${item.categoria} · ${item.subcategoria}", style = MaterialTheme.typography.labelMedium)
                    Text(item.descripcion)
                    Text("${item.precio} €", style = MaterialTheme.typography.titleMedium)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    cartVm.addItem(item)
                    addedSnack.value = item.nombre
                    showDetail.value = null
                }) { Text("Añadir al carrito") }
            },
            dismissButton = { TextButton(onClick = { showDetail.value = null }) { Text("Cerrar") } }
        )
    }
}

/**
 * Echoes the query in quotes, e.g. a query of mesa gives No hay productos que coincidan con
 * "mesa".
 */
@Composable
internal fun EmptySearchMessage(searchQuery: State<String>) {
    Text(
        "No hay productos que coincidan con \"${searchQuery.value}\"",
        Modifier.fillMaxWidth().padding(24.dp),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium
    )
}
