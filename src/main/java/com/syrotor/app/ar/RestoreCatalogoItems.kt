/*
 * Stores restored catalog items in the state holder and the field, then submits them to the
 * adapter.
 */
package com.syrotor.app.ar

import com.syrotor.shared.data.model.CatalogoItem

internal suspend fun Ver3dFragmentWrapper.restoreCatalogoItems(items: List<CatalogoItem>) {
    allCatalogoItemsState.value = items
    allCatalogoItems = items

    allCatalogoItemsState.value = items
    catalogoAdapter.submitList(items)
}
