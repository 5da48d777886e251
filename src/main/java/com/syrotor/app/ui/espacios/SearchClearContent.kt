/*
 * Draws a clear button for the search field while the query has text; tapping it sends an empty
 * query to the view model.
 */
package com.syrotor.app.ui.espacios

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.syrotor.shared.presentation.viewmodel.EspaciosViewModel

internal class SearchClearContent(
    private val vm          : EspaciosViewModel,
    private val searchQuery : State<String>
) {

    @Composable
    operator fun invoke() {
        // Reading the state here recomposes this when the query changes, toggling the button.
        if (searchQuery.value.isNotEmpty()) {
            IconButton(
                onClick = { vm.search("") },
                content = { Icon(Icons.Default.Close, contentDescription = null) }
            )
        }
    }
}
