/*
 * Keeps an in-memory cart as an immutable list in a StateFlow and replaces the whole list on each
 * change, so collectors see every update. Rows are keyed by the catalog item's id. itemCount and
 * total are worked out from the current list on each read.
 */
package com.syrotor.shared.presentation.viewmodel

import androidx.lifecycle.ViewModel

import com.syrotor.shared.data.model.CartItem
import com.syrotor.shared.data.model.CatalogoTiendaItem

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CartViewModel : ViewModel() {
    private val _items = MutableStateFlow<List<CartItem>>(emptyList())
    val items: StateFlow<List<CartItem>> = _items.asStateFlow()

    /**
     * Plain getters rather than flows, so the UI must re-read them when items emits.
     */
    val itemCount: Int get() = _items.value.sumOf { it.cantidad }
    val total: Double get() = _items.value.sumOf { it.subtotal() }

    fun addItem(item: CatalogoTiendaItem, cantidad: Int = 1) {
        val current = _items.value.toMutableList()
        // An id already in the cart adds to its quantity; for example, adding 2 of id 7 when the
        // cart holds 3 leaves one row with 5.
        val existing = current.indexOfFirst { it.item.id == item.id }
        if (existing >= 0) {
            val old = current[existing]
            current[existing] = old.copy(cantidad = old.cantidad + cantidad)
        } else {
            current.add(CartItem(item, cantidad))
        }
        _items.value = current
    }

    fun removeItem(itemId: Int) {
        _items.value = _items.value.filterNot { it.item.id == itemId }
    }

    fun updateCantidad(itemId: Int, cantidad: Int) {
        // Zero or a negative quantity removes the row instead of storing it.
        if (cantidad <= 0) {
            removeItem(itemId)
        } else {
            _items.value = _items.value.map { 
                if (it.item.id == itemId) it.copy(cantidad = cantidad) else it 
            }
        }
    }

    /** Tienda abierta desde el catálogo (ruta storeCatalog/{storeId}). */
    var storeId: Int? = null
        private set
    var storeName: String? = null
        private set

    fun openStore(storeId: Int?, storeName: String?) {
        this.storeId = storeId
        this.storeName = storeName
    }

    /**
     * Only the items are emptied; storeId and storeName keep their values.
     */
    fun clear() {
        _items.value = emptyList()
    }
}
