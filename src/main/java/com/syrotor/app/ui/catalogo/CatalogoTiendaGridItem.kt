/*
 * Renders one product cell of a catalog grid as a card with a square cropped image, the name, the
 * price, and buttons to open the item's store and add it to the cart. CatalogoTiendaItemCell wraps
 * the three actions in small callable classes and remembers each one by the keys it uses. It then
 * hands them to the private card. Tapping the card writes the item into the shared showDetail
 * state. Adding to the cart calls the cart view model and writes the item name into addedSnack.
 * Opening the store informs the view model and then navigates to the store's route.
 */
package com.syrotor.app.ui.catalogo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.syrotor.shared.data.model.CatalogoTiendaItem
import com.syrotor.shared.presentation.viewmodel.CartViewModel

/**
 * Puts this item into the caller's detail state; whoever holds that state decides what to display.
 */
private class ShowDetail(private val item: CatalogoTiendaItem, private val showDetail: MutableState<CatalogoTiendaItem?>) : Function0<Unit> {
    override fun invoke() {
        showDetail.value = item
    }
}

/**
 * Adds the item to the cart first, then stores its name in addedSnack so the caller can show a
 * notice.
 */
private class AddToCart(private val cartVm: CartViewModel, private val item: CatalogoTiendaItem, private val addedSnack: MutableState<String?>) : Function0<Unit> {
    override fun invoke() {
        cartVm.addItem(item)
        addedSnack.value = item.nombre
    }
}

/**
 * Calls openStore before navigating; the route embeds storeId, so a storeId of 7 yields
 * storeCatalog/7.
 */
private class OpenStore(private val cartVm: CartViewModel, private val item: CatalogoTiendaItem, private val navController: NavController) : Function0<Unit> {
    override fun invoke() {
        cartVm.openStore(item.storeId, item.storeName)
        navController.navigate("storeCatalog/${item.storeId}")
    }
}

/** Celda de la cuadrícula del catálogo. Cada acción se recuerda con las claves que usa. */
@Composable
internal fun CatalogoTiendaItemCell(
    item: CatalogoTiendaItem,
    cartVm: CartViewModel,
    navController: NavController,
    showDetail: MutableState<CatalogoTiendaItem?>,
    addedSnack: MutableState<String?>
) {
    Box(Modifier.padding(horizontal = 4.dp)) {
        // Each remember rebuilds its action only when one of its listed keys changes, so
        // recomposing with the same item reuses the same instances.
        CatalogoTiendaItemCard(
            item,
            remember(item) { ShowDetail(item, showDetail) },
            remember(cartVm, item) { AddToCart(cartVm, item, addedSnack) },
            remember(cartVm, item, navController) { OpenStore(cartVm, item, navController) }
        )
    }
}

@Composable
private fun CatalogoTiendaItemCard(
    item: CatalogoTiendaItem,
    onShowDetail: () -> Unit,
    onAddToCart: () -> Unit,
    onOpenStore: () -> Unit
) {
    // A tap on the card outside the icon buttons opens the detail.
    Card(Modifier.fillMaxWidth().clickable(onClick = onShowDetail)) {
        // Full width with an aspect ratio of 1 makes the image square, and Crop fills that square
        // by trimming the excess.
        AsyncImage(
            model = item.fullImagenDelante,
            contentDescription = item.nombre,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f)
        )
        Column(Modifier.padding(8.dp)) {
            Text(item.nombre, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1 gives the price all remaining width, which pushes the buttons to the
                // end of the row.
                Text("${item.precio} €", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                // Solo los ítems con tienda llevan a su catálogo.
                if (item.storeId != null) {
                    IconButton(onClick = onOpenStore) { Icon(Icons.Default.Storefront, "Ver tienda") }
                }
                // Unlike the store button, this button is shown for every item.
                IconButton(onClick = onAddToCart) { Icon(Icons.Default.AddShoppingCart, "Añadir al carrito") }
            }
        }
    }
}
