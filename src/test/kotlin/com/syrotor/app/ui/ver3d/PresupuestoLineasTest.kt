/*
 * Checks the budget screen's lines and totals. PresupuestoScreen is hosted alone in a
 * ComponentActivity and given the same kinds of arguments the 3D viewer passes. A second test
 * checks that a PresupuestoViewModel re-initialised for another room discards the installation
 * reply for the previous one.
 */
package com.syrotor.app.ui.ver3d

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.syrotor.app.AppTestBase
import com.syrotor.app.ui.theme.SyroTorTheme
import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.model.PlacedObject3D
import com.syrotor.shared.data.model.PresupuestoLinea
import com.syrotor.shared.presentation.viewmodel.MaterialParedResuelto
import com.syrotor.shared.presentation.viewmodel.PresupuestoViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Líneas y totales del presupuesto con objetos, material de suelo y de paredes, como lo llama el visor 3D. */
@Config(qualifiers = "w411dp-h1600dp")
class PresupuestoLineasTest : AppTestBase() {

    @Test
    fun lineasDeObjetosMaterialesEInstalacionConIvaYTotal() {
        // Two placed objects share this item and merge into one line, 2 × 100.50 = 201; object 9
        // has no item, so it is listed as "Objeto #9" and adds nothing to the base.
        val lavabo = CatalogoItem(7, "Baño", "Lavabos", "Lavabo Sena", "", "100.50")
        val objetos = listOf(
            PlacedObject3D("a", 7, "r1", catalogoItem = lavabo),
            PlacedObject3D("b", 7, "r1", catalogoItem = lavabo),
            PlacedObject3D("c", 9, "r1")
        )
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent {
                SyroTorTheme {
                    PresupuestoScreen(
                        roomId = "r1",
                        objects = objetos,
                        roomArea = 12.0,
                        floorMaterialCost = "Porcelánico Roble" to 20.0,
                        wallMaterialCosts = listOf(
                            MaterialParedResuelto("Azulejo Metro", 30.0, 8.5),
                            MaterialParedResuelto("Pintura", 0.0, 10.0)
                        ),
                        onBack = {},
                        onIniciarStripePago = { _, _, _ -> },
                        onRedsysAbrirGateway = { _, _, _ -> }
                    )
                }
            }
        }
        // 12 m² caen en el tramo de instalación "hasta 20 m²" del servidor: 3900 €.
        waitForText("Instalación completa de baño")
        // The expected texts are built with formatEuros, so they follow its number format; the
        // areas are written with a decimal comma.
        compose.onNodeWithText("2 ud. × ${formatEuros(100.5)}").assertExists()
        compose.onNodeWithText("Objeto #9").assertExists()
        // Floor: 12 m² × 20 € = 240.
        compose.onNodeWithText("12,00 m² × ${formatEuros(20.0)}").assertExists()
        // Walls: 8.5 m² × 30 € = 255; paint at 0 € gets no line.
        compose.onNodeWithText("8,50 m² × ${formatEuros(30.0)}").assertExists()
        compose.onNodeWithText("Material pared: Pintura").assertDoesNotExist()
        // Base 201 + 240 + 255 + 3900; IVA 21 %.
        compose.onNodeWithText(formatEuros(4596.0)).assertExists()
        // 21 % of 4596 is 965.16, and 4596 + 965.16 = 5561.16.
        compose.onNodeWithText(formatEuros(965.16)).assertExists()
        compose.onNodeWithText(formatEuros(5561.16)).assertExists()

        // Expanding the section lists what the installation includes.
        compose.onNodeWithText("Qué incluye").performClick()
        waitForText("• Fontanería y desagües")
    }

    @Test
    fun laInstalacionDelEspacioAnteriorNoPisaElPresupuestoNuevo() {
        // Built directly with a dependency from Koin and outside any screen, so the main looper
        // has to be idled by hand.
        val vm = PresupuestoViewModel(GlobalContext.get().get())
        // Un espacio de 12 m² pide su instalación; enseguida llega otro sin área, sin instalación
        vm.init("r1", emptyList(), roomArea = 12.0)
        vm.init("r2", emptyList(), roomArea = 0.0)
        // Runs the looper for a fixed 5 s instead of waiting on a condition, because success means
        // nothing arrives: a late installation reply for r1 must not add a line to r2.
        val hasta = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < hasta) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // r2 has no objects, no materials and an area of 0, so its summary must have no lines at
        // all.
        assertEquals(emptyList<PresupuestoLinea>(), vm.resumen.value!!.lineas)
    }
}
