/*
 * A fixed set of named states, each pairing a display label with a color value.
 */
package com.syrotor.shared.data.model

enum class EstadoPedido(val displayName: String, val color: Long) {
    PENDIENTE("Pendiente", 0xFFFF9800),
    CONFIRMADO("Confirmado", 0xFF2196F3),
    EN_PROCESO("En Proceso", 0xFF9C27B0),
    ENVIADO("Enviado", 0xFF00BCD4),
    ENTREGADO("Entregado", 0xFF4CAF50),
    CANCELADO("Cancelado", 0xFFF44336),
    /**
     * PAGADA has the same color value as ENTREGADO, so color alone does not tell these two states
     * apart.
     */
    PAGADA("Pagada", 0xFF4CAF50),
    COMPLETADA("Completada", 0xFF009688)
}
