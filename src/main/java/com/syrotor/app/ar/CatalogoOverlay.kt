/*
 * Shows the catalog overlay from allCatalogoItemsState. Choosing an item and closing both hide the
 * compose view, clear the catalog flags and show the GL view again if allSheetsHidden() is true;
 * choosing also passes the item to onCatalogoItemSelected.
 */
package com.syrotor.app.ar

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import com.syrotor.app.ui.ver3d.VerRoomCatalogoOverlay

@Composable
internal fun Ver3dFragmentWrapper.CatalogoOverlay() {
    // The by delegate reads the state, so a new item list recomposes the overlay.
    val items by allCatalogoItemsState
    VerRoomCatalogoOverlay(
        items = items,
        onObjectSelected = { item ->
            catalogoComposeView.visibility = View.GONE
            mostrarCatalogo.value = false
            catalogoComposeAbierto = false
            if (allSheetsHidden()) setGLVisible(true)
            onCatalogoItemSelected(item)
        },
        onAddToBudget = { _ ->
            // Sin acción
        },
        onClose = {
            catalogoComposeView.visibility = View.GONE
            mostrarCatalogo.value = false
            catalogoComposeAbierto = false
            if (allSheetsHidden()) setGLVisible(true)
        }
    )
}
