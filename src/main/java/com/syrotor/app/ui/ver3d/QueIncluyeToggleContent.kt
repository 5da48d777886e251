/*
 * Draws the inside of the expand/collapse toggle: a 16dp arrow, a 4dp gap, and the label. The
 * arrow shows ExpandLess while expanded is true and ExpandMore otherwise. The content only reads
 * the expanded state; flipping it is left to the enclosing button.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private fun lineaExpandida(expanded: MutableState<Boolean>): Boolean {
    return expanded.value
}

/**
 * Contenido del TextButton "Que incluye": icono expandir/contraer + Spacer + Text.
 */
@Suppress("ktlint:standard:function-naming")
@Composable
internal fun RowScope.queIncluyeToggleContent(
    expanded: MutableState<Boolean>,
) {
    // The icon has a null contentDescription, so accessibility services skip it and announce only
    // the text label beside it.
    Icon(
        imageVector = if (lineaExpandida(expanded)) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
    Spacer(Modifier.width(4.dp))
    Text(
        "Qu\u00e9 incluye",
        style = MaterialTheme.typography.labelSmall,
    )
}
