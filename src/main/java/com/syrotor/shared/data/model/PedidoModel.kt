/*
 * Maps an order status string to EstadoPedido, matching case-insensitively and defaulting to
 * PENDIENTE.
 */
package com.syrotor.shared.data.model

fun estadoPedidoFromString(estado: String): EstadoPedido =
    when {
        // ignoreCase lets "PENDIENTE" and "Pendiente" both match here.
        estado.equals("pendiente", ignoreCase = true) -> EstadoPedido.PENDIENTE
        estado.equals("confirmado", ignoreCase = true) -> EstadoPedido.CONFIRMADO
        estado.equals("en_proceso", ignoreCase = true) -> EstadoPedido.EN_PROCESO
        estado.equals("enviado", ignoreCase = true) -> EstadoPedido.ENVIADO
        estado.equals("entregado", ignoreCase = true) -> EstadoPedido.ENTREGADO
        estado.equals("cancelado", ignoreCase = true) -> EstadoPedido.CANCELADO
        estado.equals("pagada", ignoreCase = true) -> EstadoPedido.PAGADA
        // Text is not trimmed, so anything unmatched, such as "pagada " with a trailing space,
        // falls through to PENDIENTE.
        estado.equals("completada", ignoreCase = true) -> EstadoPedido.COMPLETADA
        else -> EstadoPedido.PENDIENTE
    }
