package com.syrotor.app.ui.espacios

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ViewInAr
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Icono del FAB que abre el espacio en el visor 3D. */
@Composable
internal fun Ver3dScreenFabIcon() {
    Icon(Icons.Default.ViewInAr, contentDescription = "Ver en 3D")
}
