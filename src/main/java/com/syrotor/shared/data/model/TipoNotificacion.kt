/*
 * Notification kinds, each carrying a color value as a Long and an icon name.
 */
package com.syrotor.shared.data.model

enum class TipoNotificacion(val color: Long, val icon: String) {
    PEDIDO_PROCESADO(0xFF4CAF50, "shopping_bag"),
    RESERVA_CONFIRMADA(0xFF2196F3, "event_available"),
    SISTEMA(0xFF9E9E9E, "notifications")
}
