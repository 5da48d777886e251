/*
 * Builds the 3D view's top bar purely from caller state. The undo and redo enabled flags and both
 * toggle states come in as parameters. Every change goes back out through the three callbacks, so
 * the bar keeps no state of its own. Undo and redo ask PresupuestoViewModel for a snapshot and
 * forward its object list; a null answer changes nothing.
 */
package com.syrotor.app.ui.espacios

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Redo
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Chair
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.navigation.NavController

import com.syrotor.shared.data.model.PlacedObject3D
import com.syrotor.shared.data.model.Room3DModel
import com.syrotor.shared.presentation.viewmodel.PresupuestoViewModel

/**
 * Barra superior de la vista 3D: volver, nombre del espacio, deshacer/rehacer y los
 * interruptores del catálogo y del presupuesto. La descripción del paso deshecho o rehecho la
 * muestra el Snackbar de [Ver3dScreen] (lastUndoDescription).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun Ver3dScreenTopBar(
    room: Room3DModel?,
    navController: NavController,
    presupuestoVm: PresupuestoViewModel,
    placedObjects: List<PlacedObject3D>,
    canUndo: Boolean,
    canRedo: Boolean,
    showPresupuesto: Boolean,
    showCatalogo: Boolean,
    onPlacedObjectsChange: (List<PlacedObject3D>) -> Unit,
    onShowPresupuestoChange: (Boolean) -> Unit,
    onShowCatalogoChange: (Boolean) -> Unit,
) {
    TopAppBar(
        title = { Text(room?.name ?: "", maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
            }
        },
        actions = {
            // Deshacer/rehacer restauran los objetos del paso al que se vuelve.
            IconButton(
                onClick = { presupuestoVm.undo()?.let { onPlacedObjectsChange(it.placedObjects) } },
                enabled = canUndo
            ) {
                Icon(Icons.AutoMirrored.Filled.Undo, contentDescription = "Deshacer")
            }
            IconButton(
                onClick = { presupuestoVm.redo()?.let { onPlacedObjectsChange(it.placedObjects) } },
                enabled = canRedo
            ) {
                Icon(Icons.AutoMirrored.Filled.Redo, contentDescription = "Rehacer")
            }
            IconToggleButton(checked = showCatalogo, onCheckedChange = onShowCatalogoChange) {
                Icon(Icons.Default.Chair, contentDescription = "Catálogo")
            }
            IconToggleButton(checked = showPresupuesto, onCheckedChange = onShowPresupuestoChange) {
                Icon(Icons.AutoMirrored.Filled.ReceiptLong, contentDescription = "Presupuesto")
            }
        }
    )
}
