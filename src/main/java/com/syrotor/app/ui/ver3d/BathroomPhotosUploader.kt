/*
 * Manages the bathroom photos of one room through CornerPhotosViewModel. It loads the remote list
 * for roomId and shows each photo through BathroomPhotoItemContent. The row ends with an item
 * built by BathroomPhotoUploadItem. The photo list, the upload flag and the last error all come
 * from the view model's flows. The screen itself only holds the picker-opened flag and the last
 * picked bytes, both handed to that upload item, and it tells the parent through onPhotosChanged
 * whether at least one photo exists.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.syrotor.shared.data.model.CornerPhotoRemota
import com.syrotor.shared.data.network.serverUrl
import com.syrotor.shared.presentation.viewmodel.CornerPhotosViewModel

import org.koin.compose.viewmodel.koinViewModel

/**
 * Fotos del baño del espacio: las ya subidas (con borrar) y el botón que abre el selector de
 * fotos del sistema. Informa por [onPhotosChanged] de si hay al menos una.
 */
@Composable
internal fun BathroomPhotosUploader(roomId: String, onPhotosChanged: (Boolean) -> Unit) {
    val vm: CornerPhotosViewModel = koinViewModel()
    val fotos by vm.fotos.collectAsState()
    // Kept as a State object, not a delegated value, because it is passed as-is to
    // BathroomPhotoUploadItem and is read through .value below.
    val uploading = vm.uploading.collectAsState()
    val error by vm.error.collectAsState()
    // Remembered here rather than inside the lazy item, so these values are not lost when that
    // item leaves composition on scroll.
    val pickerOpened = remember { mutableStateOf(false) }
    val lastBytes = remember { mutableStateOf<ByteArray?>(null) }

    // Keyed on roomId, so the list reloads when the room changes and not on every recomposition.
    LaunchedEffect(roomId) { vm.loadFotos(roomId) }
    // Keyed on the boolean, not the list. The callback fires on entry and then only when the count
    // crosses between zero and one or more; going from 2 to 3 photos does not call it again.
    LaunchedEffect(fotos.isNotEmpty()) { onPhotosChanged(fotos.isNotEmpty()) }

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Fotos del baño", style = MaterialTheme.typography.titleMedium)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each photo's id is its key, and the cast requires every element of fotos to be a
            // CornerPhotoRemota.
            items(
                count = fotos.size,
                key = ItemKeyLookup({ (it as CornerPhotoRemota).id }, fotos),
                contentType = ItemContentTypeLookup(NullContentType, fotos)
            ) { i -> BathroomPhotoItemContent(fotos, vm, roomId)(this, i) }
            item { BathroomPhotoUploadItem(vm, roomId, uploading, pickerOpened, lastBytes)(this) }
        }
        if (uploading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        // The error stays visible until Aceptar is tapped, which calls the view model's
        // clearError.
        error?.let { mensaje ->
            Text(mensaje, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            TextButton(onClick = vm::clearError) { Text("Aceptar") }
        }
    }
}

@Composable
internal fun BathroomPhotoThumb(remota: CornerPhotoRemota, onDelete: () -> Unit) {
    Box(Modifier.size(96.dp).clip(RoundedCornerShape(12.dp))) {
        // The stored url goes through serverUrl, and the image loads from what that returns.
        AsyncImage(
            model = serverUrl(remota.url),
            contentDescription = "Foto del baño",
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )
        IconButton(
            onClick = onDelete,
            modifier = Modifier.align(Alignment.TopEnd).size(32.dp).clip(CircleShape)
        ) {
            Icon(Icons.Default.Close, contentDescription = "Eliminar foto")
        }
    }
}

@Composable
internal fun AddPhotoTile(enabled: Boolean, onAdd: () -> Unit) {
    // The tile uses the same 96 dp rounded size as the thumbnails. When enabled is false it
    // ignores taps but looks unchanged.
    Box(
        Modifier
            .size(96.dp)
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(12.dp))
            .clickable(enabled = enabled, onClick = onAdd),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Default.AddAPhoto, contentDescription = null)
            Text("Añadir foto", style = MaterialTheme.typography.labelSmall)
        }
    }
}
