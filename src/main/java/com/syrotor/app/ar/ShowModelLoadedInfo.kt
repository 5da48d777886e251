/*
 * Marks loading as done and fills both labels with the item's name, its dimensions in metres and
 * placement hints, then confirms with a short toast.
 */
package com.syrotor.app.ar

import android.widget.Toast

import com.syrotor.shared.data.model.CatalogoItem

suspend fun ArDepthFragment.showModelLoadedInfo(item: CatalogoItem) {
    isLoadingModel = false
    binding.tvInstrucciones.text = "Toca el suelo para colocar: ${item.nombre}"

    binding.tvMeasurements.text = buildString {
        append("📦 ${item.nombre}\n\n")
        append("📏 Dimensiones reales:\n")
        append("• Ancho: ${item.anchura} m\n")
        append("• Alto: ${item.altura} m\n")
        append("• Profundo: ${item.profundidad} m\n\n")

        if (item.isPegadoPared) {
            append("🧱 Se pegará a la pared\n")
        }
        // The scalable line is added once, even when both height and width can scale.
        if (item.canScaleAlto() || item.canScaleAncho()) {
            append("🔧 Escalable\n")
        }

        append("\n👆 Toca el suelo para colocar")
    }

    Toast.makeText(context, "✅ Modelo cargado", Toast.LENGTH_SHORT).show()
}
