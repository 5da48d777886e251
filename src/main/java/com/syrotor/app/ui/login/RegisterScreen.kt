/*
 * Collects sign-up data in five locally remembered fields and passes them to the shared auth view
 * model's register call. The result arrives through the separate registerState flow, not through
 * the login state. A Success emission runs a one-shot effect that first resets that state and then
 * calls the completion callback, so leaving the screen is driven by the state rather than by the
 * button. Errors show as one general message plus any per-field messages, and the form scrolls
 * because it can be taller than the screen.
 */
package com.syrotor.app.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.syrotor.shared.presentation.viewmodel.AuthViewModel
import com.syrotor.shared.presentation.viewmodel.RegisterState

@Composable
fun RegisterScreen(
    viewModel: AuthViewModel,
    onBack: () -> Unit,
    onRegistroExitoso: () -> Unit,
) {
    val state by viewModel.registerState.collectAsState()
    var nombre by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var telefono by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmacion by remember { mutableStateOf("") }

    // Keyed on the state, so the block reruns for each new state value. The reset must come before
    // onRegistroExitoso: if the state stayed Success, returning to this screen would fire the
    // callback again at once.
    LaunchedEffect(state) {
        if (state is RegisterState.Success) {
            viewModel.resetRegisterState()
            onRegistroExitoso()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Crear cuenta", style = MaterialTheme.typography.headlineSmall)
        OutlinedTextField(nombre, { nombre = it }, label = { Text("Nombre") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            email, { email = it }, label = { Text("Email") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            telefono, { telefono = it }, label = { Text("Teléfono (opcional)") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            password, { password = it }, label = { Text("Contraseña") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            confirmacion, { confirmacion = it }, label = { Text("Repite la contraseña") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
        )
        (state as? RegisterState.Error)?.let { error ->
            Text(error.message, color = MaterialTheme.colorScheme.error)
            // errors may be null. Every message in every list of the map becomes its own error
            // line after the general message, in the map's iteration order. For example, {email:
            // [a, b], password: [c]} adds three lines: a, b, c.
            error.errors?.values?.flatten()?.forEach { Text(it, color = MaterialTheme.colorScheme.error) }
        }
        // Only the email is trimmed; name, phone and both passwords go as typed. An empty phone is
        // sent as an empty string, and this screen does not compare the password with its
        // confirmation.
        Button(
            onClick = { viewModel.register(nombre, email.trim(), password, confirmacion, telefono) },
            enabled = state !is RegisterState.Loading,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The same Loading check that disables the button also replaces its label with a small
            // spinner.
            if (state is RegisterState.Loading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            else Text("Registrarse")
        }
        TextButton(onClick = onBack) { Text("Ya tengo cuenta") }
    }
}
