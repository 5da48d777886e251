/*
 * Requests a password-reset email through AuthViewModel.forgotPassword and shows the outcome from
 * forgotState. EmailSent replaces the form with a confirmation text. Loading disables the button
 * and shows a spinner, and Error shows its message above the button. The state is reset when the
 * screen leaves composition, so a later visit starts from the form.
 */
package com.syrotor.app.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.syrotor.shared.presentation.viewmodel.AuthViewModel
import com.syrotor.shared.presentation.viewmodel.ForgotPasswordState

@Composable
fun ForgotPasswordScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit,
) {
    val state by authViewModel.forgotState.collectAsState()
    var email by remember { mutableStateOf("") }
    // The reset runs in onDispose, on leaving rather than on entering, so it also clears a Loading
    // or Error state left behind when the user backs out.
    DisposableEffect(Unit) { onDispose { authViewModel.resetForgotState() } }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Recuperar contraseña", style = MaterialTheme.typography.headlineSmall)
        // Binding the state to s lets the Error and Loading checks smart-cast one snapshot. Every
        // state other than EmailSent shows the form.
        when (val s = state) {
            ForgotPasswordState.EmailSent ->
                Text("Te hemos enviado un email con las instrucciones para restablecer tu contraseña.")
            else -> {
                // The address is local remembered state and is sent exactly as typed, with no
                // trimming or validation here.
                OutlinedTextField(
                    email, { email = it }, label = { Text("Email") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), modifier = Modifier.fillMaxWidth(),
                )
                if (s is ForgotPasswordState.Error) Text(s.message, color = MaterialTheme.colorScheme.error)
                Button(
                    onClick = { authViewModel.forgotPassword(email) },
                    enabled = s !is ForgotPasswordState.Loading,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    if (s is ForgotPasswordState.Loading) CircularProgressIndicator(strokeWidth = 2.dp)
                    else Text("Enviar email")
                }
            }
        }
        // The back action is shown in every state, including after the email has been sent.
        TextButton(onClick = onBack) { Text("Volver") }
    }
}
