/*
 * Draws one saved room as a clickable card with its name, area, perimeter and wall height. Both
 * the card body and the 3D icon call onOpen3D. The delete icon only calls onDelete, leaving any
 * confirmation to the caller.
 */
package com.syrotor.app.ui.espacios

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ViewInAr
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.syrotor.shared.data.model.Room3DModel

@Composable
internal fun RoomCard(
    room: Room3DModel,
    onOpen3D: () -> Unit,
    onDelete: () -> Unit
) {
    Card(onClick = onOpen3D, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(room.name, style = MaterialTheme.typography.titleMedium)
                // format uses the default locale with two decimals. An area of 12.5 shows as
                // "12.50", or "12,50" under a locale with a decimal comma.
                Text("Área: %.2f m² · Perímetro: %.2f m".format(room.area, room.perimeter))
                Text("Altura: %.2f m".format(room.wallHeight))
            }
            IconButton(onClick = onOpen3D) { Icon(Icons.Default.ViewInAr, contentDescription = "Ver en 3D") }
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Eliminar") }
        }
    }
}
