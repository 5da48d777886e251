/*
 * Shared setup for Robolectric UI tests, with helpers to seed a saved session and to wait for text
 * on screen. @Before starts the server ahead of the test body so a test can seed data before
 * launch(), and @After stops Koin, then the server, then clears the property.
 */
package com.syrotor.app

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.syrotor.shared.data.model.User
import com.syrotor.shared.data.network.SessionStorage
import com.syrotor.stubs.server.StandInServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Base de las pruebas de la app: el servidor sustituto en 127.0.0.1, la app apuntando a él
 * (syrotor.server) y MainActivity lanzada cuando la prueba lo pide.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start()
        // This must be set before launch(), because serverUrl reads the property when each request
        // is built.
        System.setProperty("syrotor.server", server.origin)
    }

    @After
    fun stopAll() {
        // Stopping Koin here lets the next test's app start a fresh context instead of reusing
        // this one's singletons.
        stopKoin()
        server.stop()
        System.clearProperty("syrotor.server")
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** Una sesión guardada, como la deja un inicio de sesión anterior. */
    fun savedSession(email: String = "ana@example.com", name: String = "Ana", password: String = "secreto123"): User {
        // The server registers the user and returns its id; the token issued for the same email is
        // stored locally, so the app starts already signed in.
        val user = User(server.state.addUser(name, email, password), name, email)
        GlobalContext.get().get<SessionStorage>().saveSession(server.state.issueToken(email), user)
        return user
    }

    /**
     * useUnmergedTree also finds text nested inside merged nodes such as buttons; the wait fails
     * if nothing matches within 30 seconds.
     */
    fun waitFor(matcher: SemanticsMatcher, timeoutMillis: Long = 30_000) =
        compose.waitUntil(timeoutMillis) { compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    fun waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring = substring))
}
