/*
 * Shows one room as a 2D floor plan with an info bar, plus a catalogue sheet that slides up from
 * the bottom, a button that opens the 3D viewer, a badge counting the placed objects, and a budget
 * modal. The room is looked up from EspaciosViewModel by roomId. The placed objects live in local
 * Compose state. The top bar and the catalogue sheet replace that list through callbacks, and
 * every view reads from it. PresupuestoViewModel supplies the undo/redo flags and the description
 * of the last undone change, which appears as a short snackbar. A snapshot labelled as the initial
 * state is pushed once per roomId.
 */
package com.syrotor.app.ui.espacios

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.syrotor.app.ui.ver3d.rememberPresupuestoPagarRedsys
import com.syrotor.app.ui.ver3d.rememberPresupuestoPagarStripe
import com.syrotor.app.ui.ver3d.PresupuestoScreen
import com.syrotor.app.ui.ver3d.Room3dViewer
import com.syrotor.app.ui.ver3d.RoomFloorPlanView
import com.syrotor.app.ui.ver3d.RoomInfoBar
import com.syrotor.shared.presentation.viewmodel.CatalogoUiState
import com.syrotor.shared.presentation.viewmodel.CatalogoViewModel
import com.syrotor.shared.presentation.viewmodel.EspaciosViewModel
import com.syrotor.shared.presentation.viewmodel.PresupuestoViewModel

import org.koin.compose.viewmodel.koinViewModel

/**
 * Everything below sits in one composable. The shown/hidden flags and the object list are local
 * remembered state, so they reset when this screen leaves the composition.
 */
@Composable
fun Ver3dScreen(roomId: String, navController: NavController) {
    // The three view models come from Koin through koinViewModel, scoped to the current
    // ViewModelStoreOwner rather than created on each recomposition.
    val espaciosVm: EspaciosViewModel = koinViewModel()
    val presupuestoVm: PresupuestoViewModel = koinViewModel()
    val catalogoVm: CatalogoViewModel = koinViewModel()

    // Keyed on roomId, so the lookup runs once per id. If it returns null, the screen keeps
    // showing the spinner until roomId changes, because later changes in the view model do not
    // reach this value.
    val room = remember(roomId) { espaciosVm.getRoomById(roomId) }
    // Both flags are only passed to the top bar, which decides what to render with them.
    val canUndo by presupuestoVm.canUndo.collectAsState()
    val canRedo by presupuestoVm.canRedo.collectAsState()
    // Remembered so the same host survives recompositions. Otherwise a snackbar could be lost
    // mid-display.
    val snackbarHost = remember { SnackbarHostState() }

    // The effect below is keyed on this value. A new description cancels the pending showSnackbar,
    // which dismisses the old message. Null shows nothing.
    val lastUndoDescription by presupuestoVm.lastUndoDescription.collectAsState()

    // Mostramos Snackbar breve con la descripción del último cambio deshecho
    LaunchedEffect(lastUndoDescription) {
        // showSnackbar suspends until the snackbar times out or is dismissed, so each effect run
        // handles one message.
        lastUndoDescription?.let { msg: String ->
            snackbarHost.showSnackbar(msg, duration = SnackbarDuration.Short)
        }
    }

    val catalogoState by catalogoVm.uiState.collectAsState()
    // Any state other than Success (loading, error) yields an empty list. The sheet then receives
    // no items instead of a null.
    val catalogoItems = (catalogoState as? CatalogoUiState.Success)?.items.orEmpty()

    // Estado mutable para que se actualice al colocar objetos
    var placedObjects by remember { mutableStateOf(room?.placedObjects.orEmpty()) }
    // These flags and the placedObjects list above use remember without a key. They are seeded
    // only on first composition and keep their values if roomId changes.
    var showCatalogo by remember { mutableStateOf(false) }
    var showPresupuesto by remember { mutableStateOf(false) }

    // Capturar estado inicial para deshacer
    LaunchedEffect(roomId) {
        // The snapshot takes its values from the stored room, not from the local placedObjects
        // list. With a null room, no initial snapshot is pushed.
        room?.let {
            presupuestoVm.pushUndoSnapshot(
                placedObjects = it.placedObjects,
                wallTextures  = it.wallTextures,
                floorTexture  = it.floorTexture,
                wallTextureGlobal = it.wallTextureGlobal,
                description   = "Estado inicial"
            )
        }
    }

    // Both textures are read from the room as loaded. Nothing on this screen changes them, and
    // they are only shown as label and subtitle text.
    val floorTexture = room?.floorTexture
    val wallTextureGlobal = room?.wallTextureGlobal

    // The top bar gets setter callbacks, so it can replace the object list and toggle the
    // catalogue and budget views owned here.
    androidx.compose.material3.Scaffold(
        topBar = {
            Ver3dScreenTopBar(
                room = room,
                navController = navController,
                presupuestoVm = presupuestoVm,
                placedObjects = placedObjects,
                canUndo = canUndo,
                canRedo = canRedo,
                showPresupuesto = showPresupuesto,
                showCatalogo = showCatalogo,
                onPlacedObjectsChange = { updated -> placedObjects = updated },
                onShowPresupuestoChange = { showPresupuesto = it },
                onShowCatalogoChange = { showCatalogo = it },
            )
        },
        snackbarHost = {
            // Snackbar breve para mostrar qué acción de historial se deshizo
            androidx.compose.material3.SnackbarHost(hostState = snackbarHost)
        }
    ) { innerPadding ->

        // Sin coordenadas absolutas: utilizamos un Box apilando el plano y el catálogo en overlay
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {

            // Null means the lookup found nothing, so a centered spinner takes the place of the
            // plan.
            if (room == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {

                // Area 1: Plano 2D visual
                androidx.compose.foundation.layout.Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The count comes from the local list, so it follows edits made through the
                    // callbacks.
                    RoomInfoBar(
                        room = room,
                        label = floorTexture,
                        subtitle = wallTextureGlobal,
                        objectCount = placedObjects.size,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                    )
                    
                    // fillMaxSize inside the Column gives the plan all the height left below the
                    // info bar.
                    RoomFloorPlanView(
                        room = room,
                        objects = placedObjects,
                        label = floorTexture,
                        subtitle = wallTextureGlobal,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            // Area 2: Catálogo como Bottom Sheet (overlay sobre la parte inferior)
            AnimatedVisibility(
                visible = showCatalogo,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = slideInVertically(initialOffsetY = { it }),
                exit = slideOutVertically(targetOffsetY = { it })
            ) {
                // The sheet is composed even when room is null. It receives roomId separately and
                // the same list setter as the top bar.
                CatalogoSheet(
                    items = catalogoItems,
                    presupuestoVm = presupuestoVm,
                    room = room,
                    roomId = roomId,
                    placedObjects = placedObjects,
                    onPlacedObjectsChange = { updated -> placedObjects = updated },
                    onToggleCatalogo = { showCatalogo = it }
                )
            }

            // FAB para abrir el visor 3D (FAB colocado dentro del Box)
            if (room != null) {
                // The click encodes the remembered room object with the Room3DModel serializer,
                // not the local placedObjects list, and hands the JSON string to Room3dViewer.
                FloatingActionButton(
                    onClick = {
                        val jsonStr = kotlinx.serialization.json.Json.encodeToString(
                            com.syrotor.shared.data.model.Room3DModel.serializer(),
                            room
                        )
                        Room3dViewer.open(jsonStr)
                    },
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(16.dp),
                    shape = RoundedCornerShape(16.dp),
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ) {
                    // Drawn in the button's content colour, onPrimary.
                    Ver3dScreenFabIcon()
                }
            }

            // Badge flotante con el número de objetos colocados
            if (placedObjects.isNotEmpty()) {
                // Only composed when at least one object is placed, and aligned to the top end so
                // it does not collide with the button at the bottom end.
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp),
                    shape = RoundedCornerShape(20.dp),
                    color = MaterialTheme.colorScheme.primaryContainer
                ) {
                    // Receives the whole list and derives the number it shows from it.
                    Ver3dScreenCounter(placedObjects)
                }
            }
        }
    }

    // Modal presupuesto
    if (showPresupuesto && room != null) {
        // The modal is declared after the Scaffold, so it draws on top of it. Besides onBack,
        // closing the Redsys payment dialog also closes it.
        PresupuestoScreen(
            roomId        = room.id,
            objects       = placedObjects,
            roomArea      = room.area.toDouble(),
            onBack        = { showPresupuesto = false },
            onIniciarStripePago  = rememberPresupuestoPagarStripe(),
            onRedsysAbrirGateway = rememberPresupuestoPagarRedsys(
                onDismiss = { showPresupuesto = false }
            ),
        )
    }
}
