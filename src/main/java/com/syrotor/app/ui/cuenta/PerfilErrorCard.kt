/*
 * Shows the message of a failed profile update inside a full-width card with the theme's error
 * container background, passing the State on unread to PerfilErrorText.
 */
package com.syrotor.app.ui.cuenta

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.syrotor.shared.presentation.viewmodel.ProfileUpdateState

@Composable
fun AnimatedVisibilityScope.PerfilErrorCard(
    updateState: State<ProfileUpdateState>,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer,
        ),
    ) {
        // Card's content lambda has a ColumnScope receiver, which PerfilErrorText needs.
        PerfilErrorText(updateState = updateState)
    }
}
