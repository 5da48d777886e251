/*
 * Renders the catalogue list and turns a tap on "Añadir" into a new PlacedObject3D. All state
 * belongs to the caller. The current placedObjects list comes in, and the extended list goes out
 * through onPlacedObjectsChange. The same extended list, together with the room's current
 * textures, is pushed to PresupuestoViewModel as an undo snapshot. Closing also goes through the
 * caller via onToggleCatalogo(false).
 */
package com.syrotor.app.ui.espacios

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.model.PlacedObject3D
import com.syrotor.shared.data.model.Room3DModel
import com.syrotor.shared.data.model.generateRoomId
import com.syrotor.shared.presentation.viewmodel.PresupuestoViewModel

/**
 * Catálogo en hoja inferior. "Añadir" coloca el artículo en el centro del espacio y guarda el
 * nuevo estado como paso de deshacer.
 */
@Composable
internal fun CatalogoSheet(
    items: List<CatalogoItem>,
    presupuestoVm: PresupuestoViewModel,
    room: Room3DModel?,
    roomId: String,
    placedObjects: List<PlacedObject3D>,
    onPlacedObjectsChange: (List<PlacedObject3D>) -> Unit,
    onToggleCatalogo: (Boolean) -> Unit,
) {
    // The 360 dp cap bounds the sheet's height, so a long catalogue scrolls inside the LazyColumn
    // instead of growing the sheet.
    Surface(
        modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp),
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        tonalElevation = 6.dp,
        shadowElevation = 8.dp
    ) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Catálogo", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                IconButton(onClick = { onToggleCatalogo(false) }) {
                    Icon(Icons.Default.Close, contentDescription = "Cerrar catálogo")
                }
            }
            // With no items this message sits above an empty LazyColumn; both are composed.
            if (items.isEmpty()) {
                Text("No hay artículos en el catálogo", modifier = Modifier.padding(vertical = 16.dp))
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // item.id is the lazy-list key, so ids must be unique within items; Compose
                // rejects duplicate keys.
                items(items, key = { it.id }) { item ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(item.nombre, style = MaterialTheme.typography.bodyLarge)
                            // precio is printed in its default string form, with no rounding or
                            // locale formatting.
                            Text("${item.precio} €", style = MaterialTheme.typography.bodySmall)
                        }
                        // Each tap creates a new id, so adding the same article twice places two
                        // objects at the same spot. A null room gives position (0, 0), empty wall
                        // textures and null floor and global textures in the snapshot. The
                        // snapshot gets `updated` directly rather than reading state back, so it
                        // does not depend on the caller having applied the change yet. For
                        // example, with two objects placed, a tap sends a three-element list to
                        // both the callback and the snapshot.
                        Button(onClick = {
                            val center = room?.getCenter()
                            val nuevo = PlacedObject3D(
                                id = generateRoomId(),
                                catalogoItemId = item.id,
                                roomId = roomId,
                                posX = center?.x ?: 0f,
                                posZ = center?.z ?: 0f,
                                uploadedAt = System.currentTimeMillis(),
                                catalogoItem = item
                            )
                            val updated = placedObjects + nuevo
                            onPlacedObjectsChange(updated)
                            presupuestoVm.pushUndoSnapshot(
                                placedObjects = updated,
                                wallTextures = room?.wallTextures.orEmpty(),
                                floorTexture = room?.floorTexture,
                                wallTextureGlobal = room?.wallTextureGlobal,
                                description = "Añadir ${item.nombre}"
                            )
                        }) { Text("Añadir") }
                    }
                }
            }
        }
    }
}
