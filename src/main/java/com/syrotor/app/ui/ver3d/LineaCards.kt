/*
 * Provides the pieces of a quote view: cards for product or material lines, cards for installation
 * lines with an expandable list of included services, and a summary card with tax and the payment
 * split. Every amount passes through formatEuros, so all money on these cards shares one Spanish
 * format. ImporteRow gives the summary its label-left, amount-right rows.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.syrotor.shared.data.model.PresupuestoLinea
import com.syrotor.shared.data.model.PresupuestoResumen

import java.util.Locale
import kotlin.math.roundToInt

/** Importe en euros con formato español, p. ej. 1234.5 → "1.234,50 €". */
internal fun formatEuros(importe: Double): String = String.format(Locale("es", "ES"), "%,.2f €", importe)

/** Línea de objeto o material: cantidad × precio unitario y subtotal. */
@Composable
internal fun ProductoLineaCard(linea: PresupuestoLinea) {
    // The card computes nothing. precioUnitario and subtotal are shown exactly as the line holds
    // them.
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // With an empty image url neither the image nor its spacer is drawn, so the text
            // starts at the card's inner padding.
            if (linea.imagenUrl.isNotEmpty()) {
                AsyncImage(
                    model = linea.imagenUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(48.dp).clip(RoundedCornerShape(8.dp))
                )
                Spacer(Modifier.width(12.dp))
            }
            Column(Modifier.weight(1f)) {
                Text(linea.nombre, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
                // The quantity text comes from cantidadFormateada. The unit price goes through
                // formatEuros, so 15.5 reads "15,50 €".
                Text(
                    "${linea.cantidadFormateada()} × ${formatEuros(linea.precioUnitario)}",
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Text(formatEuros(linea.subtotal), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        }
    }
}

/** Línea de instalación con el desplegable "Qué incluye" de sus servicios. */
@Composable
internal fun InstalacionLineaCard(linea: PresupuestoLinea) {
    // Starts closed and lives in this card's composition, so it resets if the card leaves
    // composition.
    val expanded = remember { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    linea.nombre,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.weight(1f)
                )
                Text(formatEuros(linea.subtotal), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            }
            // With no services there is no toggle at all. queIncluyeToggleContent draws the button
            // content from the same expanded state.
            if (linea.serviciosIncluidos.isNotEmpty()) {
                TextButton(onClick = { expanded.value = !expanded.value }) { queIncluyeToggleContent(expanded) }
                if (expanded.value) {
                    linea.serviciosIncluidos.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
                }
            }
        }
    }
}

/** Base imponible, IVA, total y el reparto entre reserva y resto. */
@Composable
internal fun ResumenEconomicoCard(resumen: PresupuestoResumen) {
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            ImporteRow("Base imponible", resumen.baseImponible)
            // ivaPorc is a fraction: 0.21 × 100 = 21.0, rounded to 21, gives "IVA (21 %)", while
            // 0.1 gives "IVA (10 %)".
            ImporteRow("IVA (${(resumen.ivaPorc * 100).roundToInt()} %)", resumen.ivaImporte)
            HorizontalDivider(Modifier.padding(vertical = 4.dp))
            ImporteRow("Total", resumen.totalConIva, destacado = true)
            // Reserva and Resto are shown as the summary gives them; the card does not check that
            // they add up to the total.
            ImporteRow("Reserva", resumen.importeReserva)
            ImporteRow("Resto", resumen.importeRestante)
        }
    }
}

@Composable
internal fun ImporteRow(concepto: String, importe: Double, destacado: Boolean = false) {
    // destacado only changes the font weight, and the weight applies to both the label and the
    // amount.
    val peso = if (destacado) FontWeight.Bold else FontWeight.Normal
    Row(Modifier.fillMaxWidth()) {
        Text(concepto, fontWeight = peso, modifier = Modifier.weight(1f))
        Text(formatEuros(importe), fontWeight = peso)
    }
}
