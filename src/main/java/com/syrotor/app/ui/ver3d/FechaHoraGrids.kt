/*
 * Renders selectable date and time slots as wrapping rows of filter chips. A chip is marked
 * selected when its string equals the current choice, and a tap reports that string. Dates are
 * shown through formatFechaLegible, and times are shown as given.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** "2025-05-12" → "lunes 12 de mayo"; una fecha en otro formato se muestra tal cual. */
internal fun formatFechaLegible(fecha: String): String =
    runCatching {
        // The locale is fixed to Spanish, so weekday and month names stay Spanish whatever the
        // device language. Any parse failure, such as a value with a time part, is caught by
        // runCatching.
        LocalDate.parse(fecha).format(DateTimeFormatter.ofPattern("EEEE d 'de' MMMM", Locale("es", "ES")))
    }.getOrDefault(fecha)

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FechaGrid(fechas: List<String>, seleccionada: String?, onSelect: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        fechas.forEach { fecha ->
            FilterChip(
                selected = fecha == seleccionada,
                onClick = { onSelect(fecha) },
                label = { Text(formatFechaLegible(fecha)) }
            )
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun HorasGrid(horas: List<String>, seleccionada: String?, onSelect: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        horas.forEach { hora ->
            FilterChip(selected = hora == seleccionada, onClick = { onSelect(hora) }, label = { Text(hora) })
        }
    }
}
