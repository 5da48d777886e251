/*
 * Shows the placed-object count with singular and plural forms. Exactly one gives "1 objeto", and
 * any other size, including zero, gives "N objetos", for example 0 gives "0 objetos" and 3 gives
 * "3 objetos".
 */
package com.syrotor.app.ui.espacios

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.syrotor.shared.data.model.PlacedObject3D

/** Contenido del badge con el número de objetos colocados. */
@Composable
internal fun Ver3dScreenCounter(placedObjects: List<PlacedObject3D>) {
    Text(
        if (placedObjects.size == 1) "1 objeto" else "${placedObjects.size} objetos",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        style = MaterialTheme.typography.labelLarge
    )
}
