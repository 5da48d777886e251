package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.syrotor.shared.data.model.CatalogoItem

/** Catálogo a pantalla completa sobre el visor 3D: colocar un objeto o añadirlo al presupuesto. */
@Composable
fun VerRoomCatalogoOverlay(
    items: List<CatalogoItem>,
    onObjectSelected: (CatalogoItem) -> Unit,
    onAddToBudget: (CatalogoItem) -> Unit,
    onClose: () -> Unit
) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Catálogo", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                TextButton(onClick = onClose) { Text("Cerrar") }
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(items, key = { it.id }) { item ->
                    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
                        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            AsyncImage(
                                model = item.fullImagenDelante,
                                contentDescription = item.nombre,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.size(72.dp)
                            )
                            Column(modifier = Modifier.weight(1f).padding(start = 8.dp)) {
                                Text(item.nombre, style = MaterialTheme.typography.titleSmall)
                                Text("${item.categoria} · ${item.subcategoria}", style = MaterialTheme.typography.bodySmall)
                                Text("${item.precio} €", style = MaterialTheme.typography.bodyMedium)
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    Button(onClick = { onObjectSelected(item) }) { Text("Colocar") }
                                    OutlinedButton(onClick = { onAddToBudget(item) }) { Text("Presupuesto") }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
