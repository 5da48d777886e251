package com.syrotor.shared.data.model

data class PresupuestoResumen(
    val lineas: List<PresupuestoLinea>,
    val baseImponible: Double,
    val ivaPorc: Double = 0.21,
    val ivaImporte: Double,
    val totalConIva: Double,
    val importeReserva: Double,
    val importeRestante: Double
) {
    companion object {
        fun build(lineas: List<PresupuestoLinea>, iva: Double = 0.21): PresupuestoResumen {
            val base = lineas.sumOf { it.subtotal }
            // iva is a fraction, not a percentage: 0.21 on base 100 gives 21.
            val ivaImporte = base * iva
            val total = base + ivaImporte
            // The deposit is 60 % of the total and the rest 40 %, so together they make the total:
            // a total of 100 gives 60 and 40.
            return PresupuestoResumen(
                lineas = lineas,
                baseImponible = base,
                ivaPorc = iva,
                ivaImporte = ivaImporte,
                totalConIva = total,
                importeReserva = 0.6 * total,
                importeRestante = total * 0.4
            )
        }
    }
}
