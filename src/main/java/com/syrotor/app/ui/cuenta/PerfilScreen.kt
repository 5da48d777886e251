/*
 * Shows the signed-in user's profile and sends edits of name and phone to
 * AuthViewModel.updateProfile. The view model's currentUser and profileUpdateState flows are
 * collected as Compose state. The two text fields keep local copies that are seeded from the user
 * once, so typing never writes back to the view model until the button is pressed. The update
 * state drives three things: the button's spinner and disabled state, the animated error card, and
 * the success line.
 */
package com.syrotor.app.ui.cuenta

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.syrotor.shared.presentation.viewmodel.AuthViewModel
import com.syrotor.shared.presentation.viewmodel.ProfileUpdateState

/** Perfil: nombre y teléfono editables; el email solo se muestra. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PerfilScreen(authViewModel: AuthViewModel, navController: NavController) {
    // The State objects are kept rather than their values, so each read of user.value or
    // updateState.value in the body and in callbacks sees the latest emission.
    val user = authViewModel.currentUser.collectAsState()
    val updateState = authViewModel.profileUpdateState.collectAsState()
    // remember has no key, so the field is seeded only on first composition. If currentUser is
    // still null at that moment the field starts as "" and is not refilled when the user arrives
    // later. Edits survive recomposition.
    var name by remember { mutableStateOf(user.value?.name.orEmpty()) }
    var phone by remember { mutableStateOf(user.value?.phone.orEmpty()) }
    // Recomputed on every recomposition. It both disables the button and swaps its label for a
    // spinner, so a second tap cannot start another update while one is running.
    val loading = updateState.value is ProfileUpdateState.Loading

    // Cada visita empieza sin el resultado de la anterior.
    LaunchedEffect(Unit) { authViewModel.resetProfileUpdateState() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Perfil") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Email is display-only and becomes an empty line when there is no user.
            Text(user.value?.email.orEmpty(), style = MaterialTheme.typography.bodyMedium)
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text("Nombre") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = phone,
                onValueChange = { phone = it },
                label = { Text("Teléfono") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth(),
            )
            // The card animates in and out as the state enters or leaves Error. PerfilErrorCard
            // receives the State object itself, not its current value.
            AnimatedVisibility(visible = updateState.value is ProfileUpdateState.Error) {
                PerfilErrorCard(updateState = updateState)
            }
            // Shown without animation and kept until the update state changes, for example to
            // Loading on the next save.
            if (updateState.value is ProfileUpdateState.Success) {
                Text("Perfil actualizado", color = MaterialTheme.colorScheme.primary)
            }
            // Sends the fields exactly as typed, with no trimming or validation here, so an
            // emptied name goes out as "".
            Button(
                onClick = { authViewModel.updateProfile(name, phone) },
                enabled = !loading,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The 20 dp spinner stands in for the label only while loading.
                if (loading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                else Text("Guardar cambios")
            }
        }
    }
}
