/*
 * Stages of the quote flow, from summary through reservation, payment and scheduling; Exito
 * carries the created appointment, Error a message.
 */
package com.syrotor.shared.presentation.viewmodel

import com.syrotor.shared.data.model.CitaResponse

sealed class PresupuestoStep {
    object Resumen : PresupuestoStep()
    object Reserva : PresupuestoStep()
    object Pagando : PresupuestoStep()
    object Agendando : PresupuestoStep()
    object YaPagada : PresupuestoStep()
    data class Exito(val cita: CitaResponse) : PresupuestoStep()
    data class Error(val message: String) : PresupuestoStep()
}
