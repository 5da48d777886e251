/*
 * Runs the app once under Robolectric on a fixed 360x740dp xxhdpi screen with native graphics, so
 * the capture holds drawn pixels. The test owns a StandInServer for the whole run and puts its
 * origin into the syrotor.server system property before MainActivity launches.
 */
package com.syrotor.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.syrotor.stubs.server.StandInServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * El arranque (README): el servidor sustituto de stubs/server, la app apuntando a él y MainActivity
 * bajo Robolectric; imprime los textos de la primera pantalla y guarda una captura en
 * target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class StartApp {
    /**
     * An empty rule, because ActivityScenario launches the activity, not the rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = StandInServer.start()
        System.setProperty("syrotor.server", server.origin)
        println("Servidor sustituto en ${server.origin}")
        ActivityScenario.launch(MainActivity::class.java).use {
            // The sleep gives work the rule does not track time to finish, and the second wait
            // lets any recomposition it causes settle before reading.
            compose.waitForIdle()
            Thread.sleep(500)
            compose.waitForIdle()
            println("Textos en pantalla:")
            // The unmerged tree keeps each node's own strings, so merged parents do not repeat
            // them.
            texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
            val file = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
            file.outputStream().use {
                compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            println("Captura: ${file.absolutePath}")
        }
        server.stop()
    }

    /**
     * Depth-first, parent first: a node with Text "A" and a child with Text "B" gives ["A", "B"].
     */
    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)) +
            node.children.flatMap { texts(it) }
}
