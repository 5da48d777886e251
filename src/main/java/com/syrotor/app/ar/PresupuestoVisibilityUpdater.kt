/*
 * Pushes the resolved floor and wall budget materials into the wrapper's observable values, then
 * makes the budget view visible and raises its display flag.
 */
package com.syrotor.app.ar

import android.view.View

import com.syrotor.shared.presentation.viewmodel.MaterialParedResuelto

class PresupuestoVisibilityUpdater(
    private val wrapper: Ver3dFragmentWrapper,
    private val floorMat: Pair<String, Double>,
    private val materialesPared: List<MaterialParedResuelto>,
) {
    fun update() {
        wrapper.floorMatPresupuesto.value = floorMat
        wrapper.paredesMatPresupuesto.value = materialesPared
        wrapper.presupuestoComposeView.visibility = View.VISIBLE
        wrapper.mostrarPresupuesto.value = true
    }
}
