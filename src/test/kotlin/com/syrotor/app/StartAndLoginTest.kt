/*
 * UI tests of app start and the sign-in screens: start without a session opens login, a saved
 * session opens the tabs, login shows client and server errors, and a correct login reaches the
 * rooms screen. They also cover the reset-password email and the sign-up check that refuses a
 * short password before any request.
 */
package com.syrotor.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class StartAndLoginTest : AppTestBase() {

    /**
     * Types into the editable field whose text includes the label.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    @Test
    fun sinSesionAbreLogin() {
        launch()
        waitForText("Iniciar sesión")
        compose.onNodeWithText("Mis espacios").assertDoesNotExist()
    }

    @Test
    fun sesionGuardadaAbreLasPestanas() {
        savedSession()
        launch()
        waitForText("Mis espacios")
        // Counting zero checks that no node at all, in any state, still shows the login text.
        compose.onAllNodesWithText("Iniciar sesión").assertCountEquals(0)
        compose.onNodeWithText("Espacios").assertExists()
    }

    @Test
    fun loginValidaYMuestraErroresDelServidor() {
        server.state.addUser("Ana", "ana@example.com", "secreto123")
        launch()
        waitForText("Iniciar sesión")
        compose.onNodeWithText("Iniciar sesión").performClick()
        // Submitting with both fields empty gives this message without a server round trip.
        waitForText("Introduce email y contraseña")

        type("Email", "ana@example.com")
        type("Contraseña", "malamala")
        compose.onNodeWithText("Iniciar sesión").performClick()
        // The server's error wording is matched only on "incorrect", in any case and anywhere in
        // the text.
        waitFor(hasText("incorrect", substring = true, ignoreCase = true))
        compose.onNodeWithText("Mis espacios").assertDoesNotExist()
    }

    @Test
    fun loginCorrectoLlevaAEspacios() {
        server.state.addUser("Ana", "ana@example.com", "secreto123")
        launch()
        waitForText("Iniciar sesión")
        type("Email", "ana@example.com")
        type("Contraseña", "secreto123")
        compose.onNodeWithText("Iniciar sesión").performClick()
        waitForText("Mis espacios")
        compose.onAllNodesWithText("Iniciar sesión").assertCountEquals(0)
    }

    @Test
    fun olvidoDeContrasenaEnviaElEmail() {
        server.state.addUser("Ana", "ana@example.com", "secreto123")
        launch()
        waitForText("¿Olvidaste tu contraseña?")
        compose.onNodeWithText("¿Olvidaste tu contraseña?").performClick()
        type("Email", "ana@example.com")
        compose.onNodeWithText("Enviar email").performClick()
        waitForText("Te hemos enviado un email", substring = true)
        // The server records exactly one reset email, for this address.
        assertEquals(listOf("ana@example.com"), server.state.resetEmailsSent())
    }

    @Test
    fun registroValidaLaContrasenaAntesDeLlamarAlServidor() {
        launch()
        waitForText("Crear cuenta")
        compose.onNodeWithText("Crear cuenta").performClick()
        type("Nombre", "Luis")
        type("Email", "luis@example.com")
        type("Contraseña", "corta")
        type("Repite la contraseña", "corta")
        compose.onNodeWithText("Registrarse").performScrollTo().performClick()
        waitForText("La contraseña debe tener al menos 8 caracteres")
        // issueToken throws for an email the server does not know, proving sign-up never reached
        // the server.
        assertThrows(IllegalArgumentException::class.java) { server.state.issueToken("luis@example.com") }
    }
}
