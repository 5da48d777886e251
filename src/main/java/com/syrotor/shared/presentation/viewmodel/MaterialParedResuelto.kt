/*
 * Holds a wall material's name, its price per square metre and its area.
 */
package com.syrotor.shared.presentation.viewmodel

data class MaterialParedResuelto(
    val nombre:      String,
    val precioPorM2: Double,
    val areaM2:      Double
)
