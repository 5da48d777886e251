/*
 * Tests the cart view model directly, with no Android involved. Adding the same item twice merges
 * it into one line, a price that cannot be read adds nothing to the total, and a negative quantity
 * drops the line.
 */
package com.syrotor.app.catalogo

import com.syrotor.shared.data.model.CatalogoTiendaItem
import com.syrotor.shared.presentation.viewmodel.CartViewModel
import org.junit.Assert.assertEquals
import org.junit.Test

/** Reglas del carrito en que se apoyan las líneas y el total. */
class CartRulesTest {

    private fun item(id: Int, precio: String) = CatalogoTiendaItem(id, "Cat", "Sub", "Item $id", "", precio)

    @Test
    fun sameItemMergesIntoOneLineAndUnreadablePriceCountsZero() {
        val cart = CartViewModel()
        cart.addItem(item(1, "10.50"), 2)
        cart.addItem(item(1, "10.50"), 3)
        cart.addItem(item(2, "consultar"))
        assertEquals(listOf(5, 1), cart.items.value.map { it.cantidad })
        assertEquals(6, cart.itemCount)
        // Five units at 10.50 give 52.5, and the one "consultar" unit adds 0; itemCount is 6
        // because it counts units, not lines.
        assertEquals(52.5, cart.total, 1e-9)
    }

    @Test
    fun negativeQuantityRemovesTheLine() {
        val cart = CartViewModel()
        cart.addItem(item(1, "1"))
        cart.addItem(item(2, "1"))
        cart.updateCantidad(1, -1)
        assertEquals(listOf(2), cart.items.value.map { it.item.id })
    }
}
