package com.syrotor.shared.data.model

/**
 * Matching ignores case; any other tipo maps to SISTEMA, never failing.
 */
fun tipoNotificacionFromString(s: String): TipoNotificacion = when {
    s.equals("pedido_procesado", ignoreCase = true) -> TipoNotificacion.PEDIDO_PROCESADO
    s.equals("reserva_confirmada", ignoreCase = true) -> TipoNotificacion.RESERVA_CONFIRMADA
    else -> TipoNotificacion.SISTEMA
}

fun Notificacion.tipoEnum(): TipoNotificacion = tipoNotificacionFromString(tipo)
