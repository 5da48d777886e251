/*
 * Turns a per-Pedido key function into a key lookup by list index.
 */
package com.syrotor.app.ui.pedidos

import com.syrotor.shared.data.model.Pedido

internal class ItemKeyAt(
    private val key: (Pedido) -> Any,
    private val items: List<Pedido>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
