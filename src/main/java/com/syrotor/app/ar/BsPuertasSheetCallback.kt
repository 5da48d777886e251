/*
 * Updates the doors sheet on each expansion with the current room's door count, and shows the
 * empty-state view only when that count is zero.
 */
package com.syrotor.app.ar

import android.view.View
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class BsPuertasSheetCallback(
    private val wrapper: Ver3dFragmentWrapper,
    private val tvInfo: TextView,
    private val tvEmpty: TextView
) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            // A missing room or a null door list both count as 0, giving "0 puerta(s)…" with the
            // empty view shown.
            val doorCount = wrapper.currentRoom?.doors?.size ?: 0
            tvInfo.text = "$doorCount puerta(s) definida(s)"
            tvEmpty.visibility = if (doorCount == 0) View.VISIBLE else View.GONE
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}
