// Stand-in for the data of the app's backend (https://backend.example/api) and of its asset hosts
// (/catalogo/ on catalog.example, shop.example, tienda.example, assets.example,
// catalog-host.example), not reachable here: a few catalogue, shop and material items, the
// installation prices, one plain placeholder image and one box-shaped OBJ model.
package com.syrotor.stubs.server

import kotlinx.serialization.Serializable
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Catalogue item for the 3D and AR views, in the backend's shape (CatalogoItem in the app). */
@Serializable
data class CatalogoSeed(
    val id: Int,
    val categoria: String,
    val subcategoria: String,
    val nombre: String,
    val descripcion: String,
    val precio: String,
    val x_anchura: Float,
    val y_altura: Float,
    val z_profundidad: Float,
    val pegado_pared: Int = 0,
    val movible: Int = 1,
    val escala_alto: Int = 0,
    val escala_ancho: Int = 0,
    val escala_profundidad: Int = 0,
    val requiere_anclaje: Int = 0,
    val tipo_anclaje: String? = null,
    val nombre_pach: String = "",
    val imagen_delante: String = Seed.IMAGE,
    val imagen_derecha: String = Seed.IMAGE,
    val imagen_izquierda: String = Seed.IMAGE,
    val imagen_detras: String = Seed.IMAGE,
    val imagen_arriba: String = Seed.IMAGE,
    val imagen_abajo: String = Seed.IMAGE,
    val modelo3D: String = Seed.MODEL
)

/** Shop item, in the backend's shape (CatalogoTiendaItem in the app: measures as text). */
@Serializable
data class TiendaSeed(
    val id: Int,
    val categoria: String,
    val subcategoria: String,
    val nombre: String,
    val descripcion: String,
    val precio: String,
    val x_anchura: String? = null,
    val y_altura: String? = null,
    val z_profundidad: String? = null,
    val imagen_delante: String = Seed.IMAGE,
    val modelo3D: String = Seed.MODEL,
    /** The store the item belongs to, for a few items. */
    val storeId: Int? = null,
    val storeName: String? = null
)

/** Floor or wall material (MaterialSueloItem / MaterialParedItem in the app); precio per m². */
@Serializable
data class MaterialSeed(
    val id: Int,
    val categoria: String,
    val subcategoria: String,
    val nombre: String,
    val descripcion: String,
    val precio: String,
    val imagen: String = Seed.IMAGE,
    val imagen_albedo: String? = Seed.IMAGE
)

internal object Seed {
    const val IMAGE = "placeholder.png"
    const val MODEL = "caja.obj"

    val catalogo = listOf(
        CatalogoSeed(1, "Baño", "Sanitarios", "Inodoro suspendido Nara", "Inodoro suspendido de porcelana con tapa amortiguada.",
            "289.00", 0.36f, 0.40f, 0.53f, pegado_pared = 1, requiere_anclaje = 1, tipo_anclaje = "inodoro_wc", nombre_pach = "inodoro_suspendido"),
        CatalogoSeed(2, "Baño", "Sanitarios", "Bidé suspendido Nara", "Bidé suspendido a juego con el inodoro Nara.",
            "219.00", 0.36f, 0.40f, 0.53f, pegado_pared = 1, requiere_anclaje = 1, tipo_anclaje = "bidet"),
        CatalogoSeed(3, "Baño", "Muebles de baño", "Mueble de lavabo Sena 80", "Mueble de dos cajones con lavabo integrado.",
            "459.00", 0.80f, 0.55f, 0.46f, pegado_pared = 1, escala_ancho = 1, requiere_anclaje = 1, tipo_anclaje = "mueble"),
        CatalogoSeed(4, "Baño", "Duchas", "Plato de ducha Pizarra 120x80", "Plato de resina extraplano con textura pizarra.",
            "329.00", 1.20f, 0.03f, 0.80f, escala_ancho = 1, escala_profundidad = 1, requiere_anclaje = 1, tipo_anclaje = "ducha", nombre_pach = "plato_ducha"),
        CatalogoSeed(5, "Salón", "Sofás", "Sofá Lino 3 plazas", "Sofá tapizado en lino lavado.",
            "899.00", 2.10f, 0.85f, 0.95f, escala_ancho = 1),
        CatalogoSeed(6, "Salón", "Mesas", "Mesa de centro Roble", "Mesa baja de roble macizo.",
            "189.00", 1.10f, 0.42f, 0.60f, escala_alto = 1, escala_ancho = 1, escala_profundidad = 1)
    )

    val tienda = listOf(
        TiendaSeed(1, "Grifería", "Lavabo", "Grifo monomando Arco", "Grifo de lavabo con cartucho cerámico.", "79.90", "0.05", "0.18", "0.15", storeId = 1, storeName = "Aqua Grifería"),
        TiendaSeed(2, "Grifería", "Ducha", "Columna de ducha Lluvia", "Columna termostática con rociador de 25 cm.", "249.00", "0.25", "1.10", "0.40", storeId = 1, storeName = "Aqua Grifería"),
        TiendaSeed(3, "Iluminación", "Techo", "Plafón LED Halo 24 W", "Plafón redondo de luz neutra, apto para baños.", "49.95"),
        TiendaSeed(4, "Iluminación", "Apliques", "Aplique de espejo Línea", "Aplique LED de 60 cm para espejo.", "39.90"),
        TiendaSeed(5, "Accesorios", "Baño", "Espejo redondo Luna 60", "Espejo de 60 cm con marco metálico negro.", "89.00", storeId = 2, storeName = "Casa Luna"),
        TiendaSeed(6, "Accesorios", "Baño", "Toallero eléctrico Calma", "Toallero de bajo consumo con temporizador.", "129.00")
    )

    val materialesSuelo = listOf(
        MaterialSeed(1, "Porcelánico", "Imitación madera", "Porcelánico Roble Natural 20x120", "Lamas de porcelánico con veta de roble.", "34.50"),
        MaterialSeed(2, "Porcelánico", "Piedra", "Porcelánico Pizarra Gris 60x60", "Baldosa rectificada antideslizante.", "29.90"),
        MaterialSeed(3, "Vinílico", "Click", "Suelo vinílico Arena", "Lama vinílica resistente al agua.", "24.00")
    )

    val materialesPared = listOf(
        MaterialSeed(1, "Azulejo", "Cerámica", "Azulejo Metro Blanco 10x20", "Azulejo biselado brillo.", "22.00"),
        MaterialSeed(2, "Azulejo", "Porcelánico", "Porcelánico Mármol Calacatta 30x60", "Acabado pulido efecto mármol.", "39.90"),
        MaterialSeed(3, "Pintura", "Plástica", "Pintura plástica Blanco Roto", "Pintura lavable mate para interiores.", "6.50")
    )

    /** Installation price brackets: (up to m², price). */
    val tramosInstalacion = listOf(5.0 to 1500.0, 10.0 to 2400.0, 20.0 to 3900.0, 40.0 to 6500.0)

    val serviciosIncluidos = listOf(
        "Desmontaje y retirada de escombros",
        "Fontanería y desagües",
        "Alicatado y solado",
        "Instalación de sanitarios y grifería",
        "Limpieza final de obra"
    )

    /** Hours offered for the first visit on each working day. */
    val horasVisita = listOf("09:00", "10:00", "11:00", "12:00", "16:00", "17:00", "18:00")

    /** Notifications of every new account ("sistema"), oldest first: (título, cuerpo, leída). */
    val bienvenida = listOf(
        Triple("Completa tu perfil", "Añade tu teléfono en Cuenta > Perfil para que podamos avisarte de tu visita.", true),
        Triple("Escanea con buena luz", "Recorre las esquinas de la habitación despacio para medirla con precisión.", false),
        Triple("¡Bienvenido a SyroTor!", "Tu cuenta está lista. Escanea tu primer espacio para empezar.", false)
    )

    /** The files under /catalogo/: a plain grey PNG and a 1 m box resting on y = 0. */
    val assets: Map<String, ByteArray> by lazy {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, 0xC8C8C8)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        mapOf(IMAGE to png, MODEL to BOX_OBJ.toByteArray())
    }

    private val BOX_OBJ = """
        # Caja de 1 x 1 x 1 m con la base en y = 0
        v -0.5 0.0 0.5
        v 0.5 0.0 0.5
        v 0.5 1.0 0.5
        v -0.5 1.0 0.5
        v -0.5 0.0 -0.5
        v 0.5 0.0 -0.5
        v 0.5 1.0 -0.5
        v -0.5 1.0 -0.5
        vt 0.0 0.0
        vt 1.0 0.0
        vt 1.0 1.0
        vt 0.0 1.0
        vn 0.0 0.0 1.0
        vn 0.0 0.0 -1.0
        vn 1.0 0.0 0.0
        vn -1.0 0.0 0.0
        vn 0.0 1.0 0.0
        vn 0.0 -1.0 0.0
        f 1/1/1 2/2/1 3/3/1 4/4/1
        f 6/1/2 5/2/2 8/3/2 7/4/2
        f 2/1/3 6/2/3 7/3/3 3/4/3
        f 5/1/4 1/2/4 4/3/4 8/4/4
        f 4/1/5 3/2/5 7/3/5 8/4/5
        f 5/1/6 6/2/6 2/3/6 1/4/6
    """.trimIndent() + "\n"
}
