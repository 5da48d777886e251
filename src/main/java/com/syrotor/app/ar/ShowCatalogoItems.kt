/*
 * Opens the Compose catalog list by publishing the items, marking it open, showing its view and
 * raising the show flag.
 */
package com.syrotor.app.ar

import com.syrotor.shared.data.model.CatalogoItem

// ============== LISTA COMPOSE PARA CATÁLOGO ==============

internal suspend fun Ver3dFragmentWrapper.showCatalogoItems(items: List<CatalogoItem>) {
    allCatalogoItemsState.value = items
    catalogoComposeAbierto = true
    catalogoComposeView.visibility = android.view.View.VISIBLE
    mostrarCatalogo.value = true
}
