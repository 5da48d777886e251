/*
 * Turns a profile update state into a padded line of text, colored onErrorContainer to contrast
 * with an errorContainer background.
 */
package com.syrotor.app.ui.cuenta

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syrotor.shared.presentation.viewmodel.ProfileUpdateState

@Composable
fun ColumnScope.PerfilErrorText(updateState: State<ProfileUpdateState>) {
        // The safe cast gives null for any state other than Error, and orEmpty then makes both
        // that case and a null message render as empty text.
        val error = (updateState.value as? ProfileUpdateState.Error)?.message.orEmpty()
        Text(
            text = error,
            modifier = Modifier.padding(12.dp),
            color = MaterialTheme.colorScheme.onErrorContainer,
        )
}
