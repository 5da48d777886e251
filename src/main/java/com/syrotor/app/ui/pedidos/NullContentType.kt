/*
 * Content-type function that gives every Pedido the same null type.
 */
package com.syrotor.app.ui.pedidos

import com.syrotor.shared.data.model.Pedido

internal object NullContentType : (Pedido) -> Nothing? {
    override fun invoke(pedido: Pedido) = null
}
