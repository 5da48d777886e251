/*
 * Holds the date-selection list item, the confirm button label, and small getters and setters for
 * the date and hour MutableState holders that the confirm and hours items also use. Picking a date
 * in FechaGrid stores it and resets the hour to null. Clearing the hour disables the confirm
 * button until a new hour is chosen for that date.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Bold titleMedium text that confirmarCitaItem passes as its button content.
 */
@Composable
internal fun confirmarCitaLabel() {
    Text(
        "Confirmar cita",
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
    )
}

/**
 * The getter reads value during composition, so a composable calling it is still subscribed to the
 * state and recomposes on change.
 */
internal fun fechaSeleccionadaValue(fechaSeleccionada: MutableState<String?>): String? {
    return fechaSeleccionada.value
}

internal fun setFechaSeleccionada(fechaSeleccionada: MutableState<String?>, value: String?) {
    fechaSeleccionada.value = value
}

internal fun horaSeleccionadaValue(horaSeleccionada: MutableState<String?>): String? {
    return horaSeleccionada.value
}

internal fun setHoraSeleccionada(horaSeleccionada: MutableState<String?>, value: String?) {
    horaSeleccionada.value = value
}

@Suppress("ktlint:standard:function-naming")
@Composable
internal fun LazyItemScope.fechasDisponiblesItem(
    fechasOrdenadas: List<String>,
    fechaSeleccionada: MutableState<String?>,
    horaSeleccionada: MutableState<String?>,
) {
    Text(
        "Fechas disponibles",
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
    )
    Spacer(Modifier.height(8.dp))
    // The dates are shown in the order received. Each selection clears the hour, even when the
    // same date is tapped again, so an hour chosen earlier is never confirmed with a different
    // date.
    FechaGrid(
        fechas = fechasOrdenadas,
        seleccionada = fechaSeleccionadaValue(fechaSeleccionada),
        onSelect = { f ->
            setFechaSeleccionada(fechaSeleccionada, f)
            setHoraSeleccionada(horaSeleccionada, null)
        },
    )
}
