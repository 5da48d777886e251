/*
 * Holds one order decoded with kotlinx.serialization; SerialName maps snake_case JSON keys, and
 * defaults fill any field the payload omits.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Amounts such as total and the reservation split are strings, so arithmetic needs parsing first.
 */
@Serializable
data class Pedido(
    val id: Int,
    val numero: String,
    val estado: String,
    val total: String,
    val fecha: String = "",
    val items: List<PedidoItem> = emptyList(),
    val direccion: String? = null,
    val notas: String? = null,
    val tipo: String = "tienda",           // "tienda" | "reserva"
    @SerialName("room_id")
    val roomId: String? = null,
    @SerialName("importe_reserva")
    val importeReserva: String? = null,
    @SerialName("importe_restante")
    val importeRestante: String? = null,
    @SerialName("reserva_pagada")
    val reservaPagada: Boolean = false,
    @SerialName("payment_method")
    val paymentMethod: String? = null,
    @SerialName("primera_visita")
    val primeraVisita: PrimeraVisita? = null
) {
    /**
     * Exact, case-sensitive match, so any other tipo, including the default "tienda", counts as a
     * shop order.
     */
    val esReserva: Boolean get() = tipo == "reserva"
}
