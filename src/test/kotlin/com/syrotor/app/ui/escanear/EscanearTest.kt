/*
 * Walks the camera permission flow of the Escanear tab on MainActivity under Robolectric,
 * answering the system's permission requests by hand. One scenario runs through four cases: a
 * denial with the settings dialog, a denial after the rationale dialog that brings a snackbar, a
 * grant that opens the card's AR activity, and a permission granted beforehand that opens the scan
 * at once. started and answer drain the shadow activity's queues, so each check sees only what was
 * launched since the previous one.
 */
package com.syrotor.app.ui.escanear

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.syrotor.app.AppTestBase
import com.syrotor.app.MainActivity
import com.syrotor.app.ar.ArDepthFragmentActivity
import com.syrotor.app.ar.ArReformaBanoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EscanearTest : AppTestBase() {

    @Test
    fun pidePermisoDeCamaraYAbreElEscaneo() {
        savedSession()
        lateinit var activity: MainActivity
        launch().onActivity { activity = it }
        waitForText("Mis espacios")
        compose.onNodeWithText("Escanear").performClick()
        waitForText("Escaneo AR (ARCore)")
        compose.onNodeWithText("Reforma baño (ARCore)").assertExists()

        val shadow = shadowOf(activity)
        val clickable = hasClickAction()
        // Counts clickable nodes in the unmerged tree; after the second denial, the snackbar's
        // action should be the only new one.
        fun clickables() = compose.onAllNodes(clickable, useUnmergedTree = true).fetchSemanticsNodes().size
        // Matches the clickable node that sits beside the card's title text.
        fun tap(card: String) = compose.onNode(clickable and hasAnySibling(hasText(card)), useUnmergedTree = true).performClick()
        fun dialogButton(i: Int) = compose.onAllNodes(clickable and hasAnyAncestor(isDialog()), useUnmergedTree = true)[i].performClick()
        /** Lo que se ha abierto desde la última vez (la petición del permiso también es una actividad). */
        fun started() = generateSequence { shadow.nextStartedActivity }.map { it.component?.className ?: it.action }.toList()
        /** El sistema contesta a la última petición del permiso. */
        fun answer(result: Int) {
            // Drains every pending start-for-result and keeps the last permission request; last
            // throws if no request was made, which fails the test.
            val request = generateSequence { shadow.nextStartedActivityForResult?.intent }
                .last { it.action == "android.content.pm.action.REQUEST_PERMISSIONS" }
            val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
            assertEquals(listOf(Manifest.permission.CAMERA), request.getStringArrayExtra(names)?.toList())
            // Replies as the system does: RESULT_OK with the requested names and one result per
            // name.
            shadow.receiveResult(request, Activity.RESULT_OK, Intent().putExtra(names, arrayOf(Manifest.permission.CAMERA))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
            compose.waitForIdle()
        }

        // Denegado para siempre: el diálogo que lleva a los ajustes
        tap("Escaneo AR (ARCore)")
        // With no rationale flag set, a denial brings the dialog that leads to the app's settings.
        answer(PackageManager.PERMISSION_DENIED)
        waitFor(isDialog())
        dialogButton(0)                                    // ir a los ajustes
        assertTrue(Settings.ACTION_APPLICATION_DETAILS_SETTINGS in started())
        // Waits for the dialog to close, so later dialog lookups cannot find the old one.
        compose.waitUntil { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }

        // Denegado una vez: antes de pedirlo, la explicación; tras otra negativa, el aviso
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        // Counted before the request, so the snackbar shows up as exactly one extra clickable.
        val sinAviso = clickables()
        tap("Reforma baño (ARCore)")
        waitFor(isDialog())
        dialogButton(0)                                    // pedir el permiso
        compose.waitForIdle()
        // A stopped clock keeps the 3 s snackbar from being dismissed before it is counted;
        // advancing one frame lets it appear.
        compose.mainClock.autoAdvance = false               // el aviso se quita solo a los 3 s
        answer(PackageManager.PERMISSION_DENIED)
        compose.mainClock.advanceTimeByFrame()
        assertEquals(sinAviso + 1, clickables())           // el snackbar con su acción
        compose.mainClock.autoAdvance = true

        // Concedido: se abre el escaneo de la tarjeta
        tap("Reforma baño (ARCore)")
        waitFor(isDialog())
        dialogButton(0)
        answer(PackageManager.PERMISSION_GRANTED)
        assertTrue(ArReformaBanoActivity::class.java.name in started())

        // With the permission granted beforehand, the started list holding only
        // ArDepthFragmentActivity shows that no other activity was started.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        tap("Escaneo AR (ARCore)")
        compose.waitForIdle()
        assertEquals(listOf(ArDepthFragmentActivity::class.java.name), started())
    }
}
