/*
 * Draws the sign-in form and sends its single action to the shared auth view model. The typed
 * email and password live in local remembered state, and the outcome of the attempt comes back
 * through the view model's authState flow. Each emission of that flow recomposes the screen, which
 * derives the loading flag, the error text and the button content from it. The two text buttons
 * only call the callbacks passed in; this screen does no navigation of its own.
 */
package com.syrotor.app.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.syrotor.app.R
import com.syrotor.shared.data.model.AuthState
import com.syrotor.shared.presentation.viewmodel.AuthViewModel

/**
 * Inicio de sesión. Al entrar, el estado pasa a Success y MainActivity lleva a las pestañas.
 */
@Composable
fun LoginScreen(
    viewModel: AuthViewModel,
    onRegistro: () -> Unit,
    onForgotPassword: () -> Unit,
) {
    // collectAsState picks up every emission of the flow, so the form reacts to Loading and Error
    // as they happen. Any other state leaves the form in its normal editable look.
    val authState by viewModel.authState.collectAsState()
    // The typed values survive recomposition but are lost when the screen leaves composition. They
    // are not cleared after an error, so the user can correct them and retry.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Computed on each recomposition and used twice: it disables the button and swaps its label
    // for a spinner. While the state stays Loading, a second tap cannot start another login.
    val loading = authState is AuthState.Loading

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text(stringResource(R.string.login_email)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text(stringResource(R.string.login_password)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )
        (authState as? AuthState.Error)?.let {
            Text(it.message, color = MaterialTheme.colorScheme.error)
        }
        // Only the email is trimmed. The password is sent exactly as typed, so leading or trailing
        // spaces in it count.
        Button(
            onClick = { viewModel.login(email.trim(), password) },
            enabled = !loading,
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (loading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            else Text(stringResource(R.string.login_button))
        }
        TextButton(onClick = onForgotPassword) { Text("¿Olvidaste tu contraseña?") }
        TextButton(onClick = onRegistro) { Text("Crear cuenta") }
    }
}
