/*
 * Fills the info bottom sheet's text each time it finishes expanding, using the wrapper's current
 * room, so the figures reflect the room at that moment rather than when the sheet was set up.
 */
package com.syrotor.app.ar

import android.view.View
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class BsInfoSheetCallback(
    private val wrapper: Ver3dFragmentWrapper,
    private val tvInfo: TextView
) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            val room = wrapper.currentRoom
            // A null room shows a placeholder; otherwise area and perimeter are rounded to two
            // decimals with the default locale, so 12.345 shows as 12.35 (or 12,35 under a comma
            // locale).
            tvInfo.text = if (room == null) "Sin datos"
            else "Nombre: ${room.name}\nÁrea: ${"%.2f".format(room.calculateArea())} m²\n" +
                "Perímetro: ${"%.2f".format(room.calculatePerimeter())} m\nAltura: ${room.wallHeight} m\n" +
                "Esquinas: ${room.cornerPoints.size}\nPuertas: ${room.doors.size}\nVentanas: ${room.windows.size}"
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}
