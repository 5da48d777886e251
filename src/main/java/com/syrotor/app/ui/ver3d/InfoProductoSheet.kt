/*
 * Lays out a catalogue item's details as a plain column: front image, name, category and
 * subcategory, description, dimensions, price and two buttons. It never closes anything itself.
 * Cerrar only calls onDismiss, and the main button passes the same item back through
 * onAddToCatalogue.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.syrotor.shared.data.model.CatalogoItem

/** Ficha de un producto del catálogo: imagen, datos, medidas y botón para colocarlo en la habitación. */
@Composable
fun InfoProductoSheet(
    item: CatalogoItem,
    onDismiss: () -> Unit,
    onAddToCatalogue: (CatalogoItem) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The image is cropped to a fixed 180 dp height, so its aspect ratio never changes the
        // layout below it.
        AsyncImage(
            model = item.fullImagenDelante,
            contentDescription = item.nombre,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().height(180.dp)
        )
        Text(item.nombre, style = MaterialTheme.typography.titleLarge)
        Text("${item.categoria} · ${item.subcategoria}", style = MaterialTheme.typography.bodySmall)
        Text(item.descripcion, style = MaterialTheme.typography.bodyMedium)
        // The sizes are printed in the order width × height × depth and labelled as metres, with
        // no rounding or unit conversion here.
        Text("Medidas: ${item.anchura} × ${item.altura} × ${item.profundidad} m", style = MaterialTheme.typography.bodyMedium)
        Text("${item.precio} €", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onDismiss) { Text("Cerrar") }
            Button(onClick = { onAddToCatalogue(item) }) { Text("Colocar en la habitación") }
        }
    }
}
