/*
 * Draws the sync button that calls the view model's syncWithServer, with an icon that reflects
 * syncing.
 */
package com.syrotor.app.ui.espacios

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.syrotor.shared.presentation.viewmodel.EspaciosViewModel

internal class SyncButtonContent(
    private val vm      : EspaciosViewModel,
    private val syncing : State<Boolean>
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // Disabled while syncing, so taps cannot call syncWithServer again until syncing turns
        // false.
        IconButton(
            onClick  = { vm.syncWithServer() },
            enabled  = !syncing.value,
            content  = { SyncIconContent(syncing)() }
        )
    }
}
