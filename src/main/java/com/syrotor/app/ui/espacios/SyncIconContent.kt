/*
 * Chooses the sync button's icon from the syncing state: a small progress spinner while true,
 * otherwise the sync icon.
 */
package com.syrotor.app.ui.espacios

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SyncIconContent(
    private val syncing: State<Boolean>
) {

    @Composable
    operator fun invoke() {
        // Reading syncing.value subscribes this composable, so it swaps between spinner and icon
        // whenever the state changes.
        if (syncing.value) {
            CircularProgressIndicator(
                modifier    = Modifier.size(20.dp),
                strokeWidth = 2.dp
            )
        } else {
            Icon(Icons.Default.Sync, contentDescription = "Sincronizar")
        }
    }
}
