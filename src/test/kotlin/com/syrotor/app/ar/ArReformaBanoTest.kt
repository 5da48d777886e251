package com.syrotor.app.ar

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.syrotor.app.AppTestBase
import com.syrotor.app.R
import com.syrotor.app.ar.ArReformaBanoFragment.AnclaInstalacion
import com.syrotor.app.ar.rendering.ObjModel
import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.model.CatalogoItem.AnchorType
import com.syrotor.stubs.arcore.StandInDevice
import com.syrotor.stubs.arcore.StandInDevice.FLOOR_Y
import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * La reforma de baño (ArReformaBanoActivity → ArReformaBanoFragment) sobre el dispositivo sustituto
 * de ARCore. La prueba hace de hilo GL: superficie creada, su tamaño y un frame tras cada movimiento.
 */
class ArReformaBanoTest : AppTestBase() {

    private val gl = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10

    @Before
    fun phone() {
        StandInDevice.reset()
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
    }

    private fun reforma(block: ArReformaBanoFragment.() -> Unit) {
        ActivityScenario.launch(ArReformaBanoActivity::class.java).onActivity { a ->
            val host = a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_ar)!!
            val f = host.childFragmentManager.primaryNavigationFragment as ArReformaBanoFragment
            f.onSurfaceCreated(gl, object : EGLConfig() {})
            f.onSurfaceChanged(gl, f.requireView().width, f.requireView().height)
            f.block()
        }
    }

    private val ArReformaBanoFragment.instrucciones
        get() = (requireView() as ViewGroup).children.first { it is TextView && it !is Button }.let { (it as TextView).text.toString() }

    /** Apunta el centro de la pantalla al punto (x, suelo, z) y pulsa el botón de colocar. */
    private fun ArReformaBanoFragment.colocar(x: Float, z: Float) {
        StandInDevice.aimAt(x, FLOOR_Y, z)
        onDrawFrame(gl)
        (requireView() as ViewGroup).children.filterIsInstance<Button>().single().performClick()
    }

    /** El hilo GL corre los eventos en cola por su cuenta; se espera a que los modelos estén añadidos. */
    private fun ArReformaBanoFragment.esperarModelos(n: Int) {
        val deadline = System.currentTimeMillis() + 30_000
        while (placedObjects.size < n && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(n, placedObjects.size)
    }

    @Test
    fun abreElFragmentYLaSesionAr() {
        reforma {
            assertEquals("Apunta al suelo y coloca: Inodoro WC", instrucciones)
            colocar(0f, -10f)                     // fuera del suelo detectado
            assertEquals("Apunta a una superficie plana", instrucciones)
            colocar(0f, -1.5f)
            assertEquals("Apunta al suelo y coloca: Ducha", instrucciones)
        }
    }

    @Test
    fun colocaLasAnclasYCargaUnModeloPorAncla() {
        val puntos = listOf(-1f to -1f, 0f to -2f, 1f to -1f, 0f to -1f)
        reforma {
            puntos.forEach { (x, z) -> colocar(x, z) }
            esperarModelos(puntos.size)
            assertEquals("✅ Modelos cargados", ShadowToast.getTextOfLatestToast())

            val porTipo = placedObjects.associateBy { obj -> AnchorType.entries.first { obj.catalogoItem.nombre_pach.contains(it.name.lowercase()) } }
            AnchorType.entries.zip(puntos).forEach { (tipo, p) ->
                val pose = porTipo.getValue(tipo).anchor.pose
                assertEquals(p.first, pose.tx(), 1e-3f); assertEquals(FLOOR_Y, pose.ty(), 1e-3f); assertEquals(p.second, pose.tz(), 1e-3f)
            }
            // Inodoro y ducha tienen artículo en el catálogo y su modelo (caja.obj) viene del servidor;
            // bidé y mueble, no: el artículo de relleno y una caja hecha en el momento
            assertEquals("Inodoro suspendido Nara", porTipo.getValue(AnchorType.INODORO).catalogoItem.nombre)
            assertEquals("Plato de ducha Pizarra 120x80", porTipo.getValue(AnchorType.DUCHA).catalogoItem.nombre)
            assertEquals(dummyCatalogoItem(AnchorType.BIDET), porTipo.getValue(AnchorType.BIDET).catalogoItem)
            assertEquals(dummyCatalogoItem(AnchorType.MUEBLE), porTipo.getValue(AnchorType.MUEBLE).catalogoItem)
            assertEquals(listOf(36 * 3, 36 * 3, 8 * 3, 8 * 3), AnchorType.entries.map { porTipo.getValue(it).model.vertices.size })
        }
    }

    @Test
    fun articuloDelCatalogoParaCadaTipo() {
        val session = Session(ApplicationProvider.getApplicationContext())
        val modelo = ObjModel(FloatArray(9), FloatArray(9), FloatArray(6), intArrayOf(0, 1, 2))
        fun item(id: Int, nombrePach: String) = CatalogoItem(id, "Baño", "", "Artículo $id", "", "0", nombre_pach = nombrePach)
        reforma {
            allCatalogoItems = listOf(item(1, "Pack_DUCHA_120"), item(2, "ducha"), item(3, "mueble"))
            AnchorType.entries.forEach { addModelWithRenderer(modelo, AnclaInstalacion(it, session.createAnchor(Pose.IDENTITY))) }
            esperarModelos(4)
            // El primero cuyo nombre_pach contiene el tipo, sin distinguir mayúsculas; si ninguno, el de relleno
            assertEquals(listOf(0, 1, 0, 3), AnchorType.entries.map { t -> placedObjects.first { it.catalogoItem.nombre_pach.contains(t.name, true) }.catalogoItem.id })

            // Sin GL listo el modelo se descarta
            isGlReady.set(false)
            addModelWithRenderer(modelo, AnclaInstalacion(AnchorType.DUCHA, session.createAnchor(Pose.IDENTITY)))
            Thread.sleep(200)
            assertEquals(4, placedObjects.size)
        }
    }
}
