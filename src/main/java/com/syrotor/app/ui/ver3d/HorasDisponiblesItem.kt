/*
 * Shows the hour-selection list item for the chosen date: a heading naming that date through
 * formatFechaLegible, then HorasGrid over horasDelDia. Picking an hour writes only the hour state
 * and leaves the date unchanged. That can enable the confirm button.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Label "Horarios disponibles el <fecha>" + HorasGrid con las horas del dia.
 * Requiere que haya fecha seleccionada.
 */
@Suppress("ktlint:standard:function-naming")
@Composable
internal fun LazyItemScope.horasDisponiblesItem(
    horasDelDia: List<String>,
    fechaSeleccionada: MutableState<String?>,
    horaSeleccionada: MutableState<String?>,
) {
    // The !! throws if no date is selected, so this item must be emitted only while
    // fechaSeleccionada holds a value. Clearing the date while the item is on screen fails on the
    // next recomposition.
    Text(
        "Horarios disponibles el ${formatFechaLegible(fechaSeleccionadaValue(fechaSeleccionada)!!)}",
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
    )
    Spacer(Modifier.height(8.dp))
    // Selection writes the hour as given and never touches the date.
    HorasGrid(
        horas = horasDelDia,
        seleccionada = horaSeleccionadaValue(horaSeleccionada),
        onSelect = { h -> setHoraSeleccionada(horaSeleccionada, h) },
    )
}
