/*
 * UI test of the rooms list loaded from the server: a search narrows it, clearing the search
 * restores it, and deleting one room removes it on the server and on screen.
 */
package com.syrotor.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test

class EspaciosTest : AppTestBase() {

    @Test
    fun listaBuscaYBorraLosEspaciosDelServidor() {
        savedSession()
        server.state.addRoom("ana@example.com", "Baño principal")
        server.state.addRoom("ana@example.com", "Cocina", width = 5f)
        launch()
        waitForText("Baño principal")
        compose.onNodeWithText("Cocina").assertExists()

        // "coc" keeps "Cocina" despite the capital C, so the filter ignores case.
        compose.onNode(hasSetTextAction()).performTextInput("coc")
        compose.waitUntil { compose.onAllNodes(hasText("Baño principal")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Cocina").assertExists()
        compose.onNode(hasSetTextAction()).performTextClearance()
        waitForText("Baño principal")

        // Only the counts are checked afterwards, so which of the two rooms is deleted does not
        // matter.
        compose.onAllNodesWithContentDescription("Eliminar")[0].performClick()
        waitForText("Eliminar espacio")
        compose.onNodeWithText("Eliminar").performClick()
        // The server count drops to 1 first, then the screen is awaited until it shows one delete
        // icon.
        compose.waitUntil(30_000) { server.state.roomsOf("ana@example.com").size == 1 }
        compose.waitUntil { compose.onAllNodesWithContentDescription("Eliminar").fetchSemanticsNodes().size == 1 }
        assertEquals(1, server.state.roomsOf("ana@example.com").size)
    }
}
