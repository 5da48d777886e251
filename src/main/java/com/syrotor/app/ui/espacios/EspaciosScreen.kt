/*
 * Lists the user's saved rooms from an EspaciosViewModel obtained through Koin, with search, a
 * sync action and a delete confirmation. uiState, searchQuery and syncing are collected as Compose
 * state. Typing goes straight to vm.search, and the list shows whatever rooms the current Success
 * state carries, so the screen itself filters nothing. Opening a room starts the 3D viewer through
 * rememberVer3dLauncher. Deleting first parks the room in showDelete and calls vm.deleteRoom only
 * after confirmation in the dialog.
 */
package com.syrotor.app.ui.espacios

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavController

import com.syrotor.shared.data.model.Room3DModel
import com.syrotor.shared.presentation.viewmodel.EspaciosUiState
import com.syrotor.shared.presentation.viewmodel.EspaciosViewModel

import org.koin.compose.viewmodel.koinViewModel

/**
 * Pestaña Espacios: los espacios escaneados del usuario, con búsqueda, sincronización y borrado.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EspaciosScreen(navController: NavController) {
    val vm: EspaciosViewModel = koinViewModel()
    val uiState = vm.uiState.collectAsState()
    val searchQuery = vm.searchQuery.collectAsState()
    val syncing = vm.syncing.collectAsState()
    // Holds the room awaiting delete confirmation; null means no dialog. Plain remember, so a
    // pending confirmation is lost on activity recreation.
    val showDelete = remember { mutableStateOf<Room3DModel?>(null) }
    // A callback taking a room id; rememberVer3dLauncher returns the same instance on every
    // recomposition.
    val openVer3d = rememberVer3dLauncher(navController)
    // Cada vez que se muestra: los espacios guardados mientras tanto (un escaneo) aparecen.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.loadRooms() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mis espacios") },
                actions = { SyncButtonContent(vm, syncing)(this) }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = vm::search,
                placeholder = { Text("Buscar espacio") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                trailingIcon = { SearchClearContent(vm, searchQuery)() },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            )
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                when (val state = uiState.value) {
                    // Idle is drawn the same as Loading, so the spinner also shows before any load
                    // has produced a result.
                    EspaciosUiState.Idle, EspaciosUiState.Loading -> CircularProgressIndicator()
                    is EspaciosUiState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error)
                    is EspaciosUiState.Success -> {
                        val rooms = state.rooms
                        // An empty result is worded by the query. With no query the user is told
                        // to scan; otherwise the query is quoted, for example "cocina" gives
                        // Ningún espacio coincide con "cocina".
                        if (rooms.isEmpty()) {
                            Text(
                                if (searchQuery.value.isEmpty()) "Aún no tienes espacios. Escanea uno desde Escanear."
                                else "Ningún espacio coincide con \"${searchQuery.value}\""
                            )
                        } else {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(16.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // Items are keyed by room id, so ids must be unique in the list.
                                // NullContentType returns null for every room, giving all rows one
                                // content type.
                                items(
                                    count = rooms.size,
                                    key = ItemKeyAt({ it.id }, rooms),
                                    contentType = ItemContentTypeAt(NullContentType, rooms)
                                ) { i -> RoomItemContent(rooms, openVer3d, showDelete)(this, i) }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is composed outside the Scaffold, on top of it, while showDelete is set. Confirm
    // passes only the id to deleteRoom and closes at once; the list changes only when the view
    // model emits a new state. Cancel or dismiss clears showDelete without deleting.
    showDelete.value?.let { room ->
        AlertDialog(
            onDismissRequest = { showDelete.value = null },
            title = { Text("Eliminar espacio") },
            text = { Text("¿Eliminar \"${room.name}\"? Esta acción no se puede deshacer.") },
            confirmButton = {
                TextButton(onClick = {
                    vm.deleteRoom(room.id)
                    showDelete.value = null
                }) { Text("Eliminar") }
            },
            dismissButton = { TextButton(onClick = { showDelete.value = null }) { Text("Cancelar") } }
        )
    }
}
