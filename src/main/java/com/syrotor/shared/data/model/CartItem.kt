package com.syrotor.shared.data.model

data class CartItem(
    val item: CatalogoTiendaItem,
    val cantidad: Int
) {
    fun subtotal(): Double = item.precio.toDoubleOrNull()?.times(cantidad) ?: 0.0
}
