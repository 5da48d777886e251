/*
 * Budget line whose subtotal is price times quantity; its quantity prints as whole units for
 * objects and as square metres otherwise.
 */
package com.syrotor.shared.data.model

class PresupuestoLinea(
    val catalogoItemId: Int = 0,
    val nombre: String,
    val imagenUrl: String = "",
    val precioUnitario: Double,
    val cantidad: Double,
    val tipo: PresupuestoLineaTipo = PresupuestoLineaTipo.OBJETO,
    val serviciosIncluidos: List<String> = emptyList()
) {
    val subtotal: Double get() = precioUnitario * cantidad

    /** Etiqueta legible de la cantidad: unidades para objetos, m² con dos decimales para el resto. */
    fun cantidadFormateada(): String {
        // Objects truncate the fraction: 2.9 shows "2 ud.".
        return if (tipo == PresupuestoLineaTipo.OBJETO) {
            "${cantidad.toInt()} ud."
        } else {
            // Adds half a hundredth, then truncates: 1.5 gives 150, printed as "1,50 m²".
            val centimos = (cantidad * 100 + 0.5).toLong()
            val entero = centimos / 100
            val decimal = centimos % 100
            "$entero,${decimal.toString().padStart(2, '0')} m²"
        }
    }
}
