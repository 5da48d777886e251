package com.syrotor.app.ar

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Callback del bottom sheet de anclas — al expandirse muestra el número de puntos de ancla de la habitación actual. */
class AnclasBottomSheetCallback internal constructor(
    private val wrapper: Ver3dFragmentWrapper,
    private val tvAnclasInfo: TextView
) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // The text is refreshed only on expansion, not while collapsed or dragging.
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            // A missing room or point list counts as zero and shows the empty message.
            val count = wrapper.currentRoom?.surfacePoints?.size ?: 0
            tvAnclasInfo.text = if (count == 0) "Sin puntos de ancla definidos"
                                else "$count punto(s) de ancla en esta habitación"
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) { /* no-op */ }
}
