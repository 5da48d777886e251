/*
 * Renders a lazy-list item with a full-width button that sends the selected date and hour strings
 * to PresupuestoViewModel.confirmarCita. The button reads both MutableState holders through the
 * shared getters, so it recomposes when either changes. It is enabled only when both values are
 * non-null. The click handler checks them again before calling the view model.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syrotor.shared.presentation.viewmodel.PresupuestoViewModel

/**
 * Boton "Confirmar cita" full-width con disabled hasta que fecha + hora esten seleccionadas.
 */
@Suppress("ktlint:standard:function-naming")
@Composable
internal fun LazyItemScope.confirmarCitaItem(
    vm: PresupuestoViewModel,
    fechaSeleccionada: MutableState<String?>,
    horaSeleccionada: MutableState<String?>,
) {
    Spacer(Modifier.height(8.dp))
    // Both the enabled expression and confirmar read the state through the same getters, so the
    // button's look and the guarded call follow the same two values.
    Button(
        onClick = { confirmar(vm, fechaSeleccionada, horaSeleccionada) },
        modifier = Modifier.fillMaxWidth().height(56.dp),
        shape = RoundedCornerShape(14.dp),
        enabled = fechaSeleccionadaValue(fechaSeleccionada) != null && horaSeleccionadaValue(horaSeleccionada) != null,
        content = { confirmarCitaLabel() },
    )
    Spacer(Modifier.height(16.dp))
}

// Solo confirma si hay fecha y hora seleccionadas.
private fun confirmar(
    vm: PresupuestoViewModel,
    fechaSeleccionada: MutableState<String?>,
    horaSeleccionada: MutableState<String?>,
) {
    // If either value is null, the elvis returns end the click silently, so confirmarCita only
    // ever receives two non-null strings.
    val fecha = fechaSeleccionadaValue(fechaSeleccionada) ?: return
    val hora = horaSeleccionadaValue(horaSeleccionada) ?: return
    vm.confirmarCita(
        fecha,
        hora,
    )
}
