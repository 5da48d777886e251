// Stand-in for the logic and database of the app's backend (the Laravel API at
// https://backend.example/api), not reachable here: accounts and tokens, rooms and their photos,
// shop orders, reservations, appointments and notifications, each owned by the user who made it,
// and the server side of the Stripe and Redsys payments. All in memory, gone when the server stops.
package com.syrotor.stubs.server

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.roundToLong

/**
 * What the stand-in server holds and how it answers. Route handlers are `internal`; the public
 * members are hooks for tests and the start command (seed a user or a room, read what a user has,
 * pick the payment gateway).
 */
class StandInState internal constructor(private val origin: String) {

    /** Gateway that GET /services-config announces and the payment calls accept: "stripe", "redsys" or "none". */
    @Volatile
    var paymentMode: String = "stripe"

    /** Publishable key handed out with every Stripe intent. */
    val publishableKey = "pk_test_${randomToken(24)}"

    private val redsysSecret = ByteArray(32).also { random.nextBytes(it) }

    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, Int>()
    private val rooms = mutableListOf<Room>()
    private val fotos = mutableListOf<Foto>()
    private val orders = mutableListOf<Order>()
    private val reservas = mutableListOf<Reserva>()
    private val citas = mutableListOf<Cita>()
    private val intents = mutableMapOf<String, Intent>()
    private val notificaciones = mutableListOf<Notificacion>()
    private val lastIds = mutableMapOf<String, Int>()
    private val resetEmails = mutableListOf<String>()

    private fun nextId(table: String): Int = lastIds.merge(table, 1, Int::plus)!!

    // ── Hooks for tests and the start command ─────────────────────────────────

    /** Creates an account as registration does (with its welcome notifications); returns its id. */
    @Synchronized
    fun addUser(name: String, email: String, password: String, phone: String? = null): Int =
        createUser(name, email.lowercase(), password, phone).id

    /** A new valid token for an existing account, as a login would give. */
    @Synchronized
    fun issueToken(email: String): String = newToken(userByEmail(email))

    /** Stores a rectangular room of [width] x [depth] metres for the user; returns its id. */
    @Synchronized
    fun addRoom(email: String, name: String, width: Float = 4f, depth: Float = 3f, wallHeight: Float = 2.5f): String {
        val corners = listOf(0f to 0f, width to 0f, width to depth, 0f to depth)
        val room = buildJsonObject {
            put("id", UUID.randomUUID().toString())
            put("name", name)
            putJsonArray("cornerPoints") {
                corners.forEach { (x, z) -> add(buildJsonObject { put("x", x); put("y", 0f); put("z", z) }) }
            }
            put("wallHeight", wallHeight)
            put("area", width * depth)
            put("perimeter", 2 * (width + depth))
        }
        return saveRoom(userByEmail(email).id, room).str("id")!!
    }

    /** The user's rooms as the server stores them (Room3DModel JSON, camelCase keys). */
    @Synchronized
    fun roomsOf(email: String): List<JsonObject> = rooms(userByEmail(email).id).map { it as JsonObject }

    /** The user's shop orders and reservations, as GET /pedidos gives them. */
    @Synchronized
    fun pedidosOf(email: String): List<JsonObject> = pedidos(userByEmail(email).id).map { it as JsonObject }

    /** The user's notifications, newest first. */
    @Synchronized
    fun notificacionesOf(email: String): List<JsonObject> =
        (notificaciones(userByEmail(email).id)["notificaciones"] as JsonArray).map { it as JsonObject }

    /** Photos of a room, by corner index. */
    @Synchronized
    fun fotosOf(roomId: String): List<JsonObject> =
        fotos.filter { it.roomId == roomId }.sortedBy { it.cornerIndex }.map { it.json() }

    /** Addresses a password-reset email was sent to, in order. */
    @Synchronized
    fun resetEmailsSent(): List<String> = resetEmails.toList()

    // ── Autenticación y perfil ────────────────────────────────────────────────

    internal fun userIdForToken(token: String): Int? = tokens[token]

    internal fun register(body: JsonObject): JsonObject {
        val nombre = body.str("nombre")?.trim().orEmpty()
        val email = body.str("email")?.trim()?.lowercase().orEmpty()
        val password = body.str("password").orEmpty()
        val v = Validator()
        if (nombre.isEmpty()) v.add("nombre", "El campo nombre es obligatorio.")
        checkEmail(v, email)
        if (email.isNotEmpty() && users.any { it.email == email }) v.add("email", "El valor del campo email ya está en uso.")
        if (password.isEmpty()) v.add("password", "El campo contraseña es obligatorio.")
        else {
            if (password.length < 8) v.add("password", "El campo contraseña debe contener al menos 8 caracteres.")
            if (password != body.str("password_confirmation")) v.add("password", "La confirmación del campo contraseña no coincide.")
        }
        v.check()
        val user = createUser(nombre, email, password, body.str("telefono")?.trim()?.ifEmpty { null })
        return buildJsonObject {
            put("success", true)
            put("message", "Cuenta creada correctamente.")
            put("token", newToken(user))
            put("user", user.json())
        }
    }

    internal fun login(body: JsonObject): JsonObject {
        val email = body.str("email")?.trim()?.lowercase().orEmpty()
        val password = body.str("password").orEmpty()
        val v = Validator()
        if (email.isEmpty()) v.add("email", "El campo email es obligatorio.")
        if (password.isEmpty()) v.add("password", "El campo contraseña es obligatorio.")
        v.check()
        // 422 as Laravel's auth scaffolding answers, not 401: the JDK's HttpURLConnection, which the
        // app's client uses under Robolectric, drops the body of a 401 answer to a POST.
        val user = users.find { it.email == email }?.takeIf { MessageDigest.isEqual(it.hash, hash(password, it.salt)) }
            ?: invalid("email", "Email o contraseña incorrectos.")
        return buildJsonObject {
            put("success", true)
            put("message", "Sesión iniciada.")
            put("token", newToken(user))
            put("user", user.json())
        }
    }

    internal fun forgotPassword(body: JsonObject): JsonObject {
        val email = body.str("email")?.trim()?.lowercase().orEmpty()
        val v = Validator()
        checkEmail(v, email)
        v.check()
        if (users.none { it.email == email }) invalid("email", "No encontramos ningún usuario con ese correo electrónico.")
        resetEmails += email
        return buildJsonObject {
            put("success", true)
            put("message", "Te hemos enviado por correo el enlace para restablecer tu contraseña.")
        }
    }

    internal fun updateProfile(userId: Int, body: JsonObject): JsonObject {
        val name = body.str("name")?.trim().orEmpty()
        val v = Validator()
        if (name.isEmpty()) v.add("name", "El campo nombre es obligatorio.")
        v.check()
        val user = users.first { it.id == userId }
        user.name = name
        user.phone = body.str("phone")?.trim()?.ifEmpty { null }
        return buildJsonObject {
            put("success", true)
            put("message", "Perfil actualizado.")
            put("user", user.json())
        }
    }

    // ── Catálogos, materiales, precios y configuración ────────────────────────

    internal fun catalogo(): JsonElement = JSON.encodeToJsonElement(ListSerializer(CatalogoSeed.serializer()), Seed.catalogo)

    internal fun catalogoItem(id: Int): JsonElement =
        JSON.encodeToJsonElement(CatalogoSeed.serializer(), Seed.catalogo.find { it.id == id } ?: notFound("Producto no encontrado."))

    internal fun catalogoTienda(): JsonElement = JSON.encodeToJsonElement(ListSerializer(TiendaSeed.serializer()), Seed.tienda)

    internal fun catalogoTiendaItem(id: Int): JsonElement =
        JSON.encodeToJsonElement(TiendaSeed.serializer(), Seed.tienda.find { it.id == id } ?: notFound("Producto no encontrado."))

    internal fun materialesSuelo(): JsonElement = JSON.encodeToJsonElement(ListSerializer(MaterialSeed.serializer()), Seed.materialesSuelo)

    internal fun materialesPared(): JsonElement = JSON.encodeToJsonElement(ListSerializer(MaterialSeed.serializer()), Seed.materialesPared)

    internal fun instalacionPrecios(): JsonObject = buildJsonObject {
        putJsonArray("tramos") {
            Seed.tramosInstalacion.forEach { (hasta, precio) -> add(buildJsonObject { put("hasta_m2", hasta); put("precio", precio) }) }
        }
        putJsonArray("servicios_incluidos") { Seed.serviciosIncluidos.forEach { add(JsonPrimitive(it)) } }
    }

    internal fun servicesConfig(): JsonObject = buildJsonObject {
        put("stripe_active", paymentMode == "stripe")
        put("redsys_active", paymentMode == "redsys")
        put("payment_mode", paymentMode)
    }

    internal fun asset(file: String): ByteArray? = Seed.assets[file]

    // ── Espacios 3D y fotos de esquina ────────────────────────────────────────

    /** The user's rooms, newest first. */
    internal fun rooms(userId: Int): JsonArray =
        JsonArray(rooms.filter { it.ownerId == userId }.sortedByDescending { it.createdAt }.map { it.json })

    /** Creates the room, or replaces the user's room with the same id; the server sets the times. */
    internal fun saveRoom(userId: Int, body: JsonObject): JsonObject {
        val id = body.str("id")?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
        val existing = rooms.find { it.id == id }
        if (existing != null && existing.ownerId != userId) throw HttpError(403, "No tienes permiso para modificar este espacio.")
        val name = body.str("name")?.trim()
        val v = Validator()
        if (name != null && name.isEmpty()) v.add("name", "El campo nombre es obligatorio.")
        v.check()
        val now = System.currentTimeMillis()
        val createdAt = existing?.createdAt ?: (body["createdAt"] as? JsonPrimitive)?.longOrNull?.takeIf { it > 0 } ?: now
        val json = JsonObject(body + mapOf(
            "id" to JsonPrimitive(id),
            "name" to JsonPrimitive(name ?: existing?.json?.str("name") ?: "Habitación"),
            "createdAt" to JsonPrimitive(createdAt),
            "updatedAt" to JsonPrimitive(now)
        ))
        existing?.let { rooms.remove(it) }
        rooms += Room(id, userId, json)
        return json
    }

    internal fun room(userId: Int, roomId: String): JsonObject = ownedRoom(userId, roomId).json

    internal fun deleteRoom(userId: Int, roomId: String): JsonObject {
        rooms.remove(ownedRoom(userId, roomId))
        fotos.removeAll { it.roomId == roomId }
        return buildJsonObject { put("message", "Espacio eliminado.") }
    }

    internal fun fotos(userId: Int, roomId: String): JsonObject {
        ownedRoom(userId, roomId)
        return buildJsonObject {
            put("fotos", JsonArray(fotos.filter { it.roomId == roomId }.sortedBy { it.cornerIndex }.map { it.json() }))
        }
    }

    /** Stores the photo of one corner, replacing the one that corner had. */
    internal fun uploadFoto(userId: Int, roomId: String, cornerIndex: Part?, foto: Part?): JsonObject {
        ownedRoom(userId, roomId)
        val index = cornerIndex?.text?.trim()?.toIntOrNull()
        val v = Validator()
        when {
            cornerIndex == null -> v.add("corner_index", "El campo corner index es obligatorio.")
            index == null -> v.add("corner_index", "El campo corner index debe ser un número entero.")
            index < 0 -> v.add("corner_index", "El campo corner index debe ser al menos 0.")
        }
        when {
            foto == null || foto.data.isEmpty() -> v.add("foto", "El campo foto es obligatorio.")
            foto.filename == null || foto.contentType?.startsWith("image/") != true ->
                v.add("foto", "El campo foto debe ser una imagen.")
        }
        v.check()
        fotos.removeAll { it.roomId == roomId && it.cornerIndex == index }
        val saved = Foto(nextId("fotos"), roomId, index!!, foto!!.data, now())
        fotos += saved
        return buildJsonObject {
            put("message", "Foto subida.")
            put("foto", saved.json())
        }
    }

    internal fun deleteFoto(userId: Int, roomId: String, fotoId: Int): JsonObject {
        ownedRoom(userId, roomId)
        if (!fotos.removeAll { it.roomId == roomId && it.id == fotoId }) notFound("Foto no encontrada.")
        return buildJsonObject { put("message", "Foto eliminada.") }
    }

    internal fun fotoBytes(file: String): ByteArray? =
        fotos.find { "${it.id}.jpg" == file }?.bytes

    // ── Tienda: pedidos y pagos ───────────────────────────────────────────────

    /** Creates a pending order; prices come from the shop catalogue, not from the request. */
    internal fun createOrder(userId: Int, body: JsonObject): JsonObject {
        val v = Validator()
        val items = (body["items"] as? JsonArray).orEmpty().map { it as? JsonObject ?: JsonObject(emptyMap()) }
        if (items.isEmpty()) v.add("items", "El campo items es obligatorio.")
        val lines = items.mapIndexedNotNull { i, item ->
            val product = (item.int("id") ?: item.int("catalogo_item_id"))?.let { id -> Seed.tienda.find { it.id == id } }
            val cantidad = item.int("cantidad")
            if (product == null) v.add("items.$i.id", "El producto seleccionado en items.$i no existe.")
            if (cantidad == null || cantidad < 1) v.add("items.$i.cantidad", "El campo items.$i.cantidad debe ser al menos 1.")
            if (product == null || cantidad == null) null
            else Line(nextId("lineas"), product.id, product.nombre, cantidad, cents(product.precio.toDouble()), product.imagen_delante)
        }
        listOf("nombre", "apellidos", "direccion", "ciudad", "cp").forEach {
            if (body.str(it).isNullOrBlank()) v.add(it, "El campo $it es obligatorio.")
        }
        checkEmail(v, body.str("email")?.trim().orEmpty())
        v.check()
        val id = nextId("orders")
        val direccion = listOf(body.str("direccion"), "${body.str("cp")} ${body.str("ciudad")}", body.str("pais") ?: "ESP")
            .joinToString(", ") { it.orEmpty().trim() }
        val order = Order(id, userId, "SYR-%06d".format(id), lines, direccion, body.str("notas")?.ifBlank { null }, LocalDateTime.now())
        orders += order
        return buildJsonObject {
            put("order_id", order.id)
            put("numero", order.numero)
            put("total", money(order.totalCents))
            put("total_cents", order.totalCents)
        }
    }

    internal fun orderStatus(userId: Int, orderId: Int): JsonObject {
        val order = ownedOrder(userId, orderId)
        return buildJsonObject {
            put("id", order.id)
            put("numero", order.numero)
            put("estado", order.estado)
            put("total", money(order.totalCents))
        }
    }

    internal fun createStripeIntent(userId: Int, body: JsonObject): JsonObject {
        requireGateway("stripe")
        val order = pendingOrder(userId, body)
        val intent = newIntent("order:${order.id}")
        order.paymentMethod = "stripe"
        return buildJsonObject {
            put("client_secret", intent.clientSecret)
            put("publishable_key", publishableKey)
            put("payment_intent_id", intent.id)
        }
    }

    /** Marks the order paid when the intent is the one issued for it. */
    internal fun confirmStripe(userId: Int, body: JsonObject): JsonObject {
        val order = ownedOrder(userId, requiredInt(body, "order_id"))
        val intent = intents[body.str("payment_intent_id").orEmpty()]
        // Only the intent's id and target are checked, because the intent here stores no amount or
        // status and is never paid; a Stripe PaymentIntent carries its amount and reaches status
        // "succeeded" only after a payment is confirmed.
        if (intent == null || intent.target != "order:${order.id}") throw HttpError(422, "El pago no corresponde a este pedido.")
        markPaid(order)
        return orderConfirmation(order)
    }

    internal fun initRedsys(userId: Int, body: JsonObject): JsonObject {
        requireGateway("redsys")
        val order = pendingOrder(userId, body)
        order.redsysStarted = true
        order.paymentMethod = "redsys"
        val (parameters, signature) = redsysForm(order.totalCents, "%08dPEDI".format(order.id))
        return buildJsonObject {
            put("Ds_SignatureVersion", REDSYS_VERSION)
            put("Ds_MerchantParameters", parameters)
            put("Ds_Signature", signature)
            put("redsys_url", origin + StandInServer.REDSYS_PATH)
        }
    }

    /** The app came back through the "pago/ok" page: accepted only for an order whose Redsys payment began. */
    internal fun confirmRedsysFromApp(userId: Int, body: JsonObject): JsonObject {
        val order = ownedOrder(userId, requiredInt(body, "order_id"))
        if (order.estado == "pendiente") {
            if (!order.redsysStarted) throw HttpError(422, "El pedido no tiene un pago Redsys iniciado.")
            markPaid(order)
        }
        return orderConfirmation(order)
    }

    // ── Pedidos y reservas ────────────────────────────────────────────────────

    /** Shop orders and reservations of the user, newest first, all in the Pedido shape. */
    internal fun pedidos(userId: Int): JsonArray = JsonArray(
        (orders.filter { it.userId == userId }.map { it.createdAt to it.json() } +
            reservas.filter { it.userId == userId }.map { it.createdAt to it.json() })
            .sortedByDescending { it.first }.map { it.second }
    )

    internal fun pedido(userId: Int, id: Int): JsonObject = ownedOrder(userId, id).json()

    internal fun reserva(userId: Int, id: Int): JsonObject = ownedReserva(userId, id).json()

    /** Creates the reservation of a budget; the deposit is 60 % of the project total, the rest 40 % of it. */
    internal fun crearReserva(userId: Int, body: JsonObject): JsonObject {
        val v = Validator()
        val roomId = body.str("room_id")?.trim().orEmpty()
        val total = body.num("total_proyecto")
        val method = body.str("payment_method") ?: "stripe"
        val items = (body["items"] as? JsonArray).orEmpty().map { it as? JsonObject ?: JsonObject(emptyMap()) }
        if (roomId.isEmpty()) v.add("room_id", "El campo room id es obligatorio.")
        if (total == null || total <= 0.0) v.add("total_proyecto", "El campo total proyecto debe ser mayor que 0.")
        if (items.isEmpty()) v.add("items", "El campo items es obligatorio.")
        if (method !in listOf("stripe", "redsys")) v.add("payment_method", "El campo payment method seleccionado no es válido.")
        items.forEachIndexed { i, item ->
            if (item.str("nombre_ref").isNullOrBlank()) v.add("items.$i.nombre_ref", "El campo items.$i.nombre_ref es obligatorio.")
        }
        v.check()
        requireGateway(method)
        val lines = items.map { item ->
            val catalogoId = item.int("catalogo_id") ?: 0
            Line(nextId("lineas"), catalogoId, item.str("nombre_ref").orEmpty(), item.int("cantidad")?.coerceAtLeast(1) ?: 1,
                cents(item.num("precio_total") ?: 0.0), Seed.catalogo.find { it.id == catalogoId }?.imagen_delante)
        }
        val totalCents = cents(total!!)
        val id = nextId("reservas")
        val reserva = Reserva(id, userId, roomId, "RES-%06d".format(id), lines, totalCents, (totalCents * 0.6).roundToLong(), method, LocalDateTime.now())
        reservas += reserva
        return buildJsonObject {
            put("reserva_id", reserva.id)
            put("total_proyecto", totalCents / 100.0)
            put("importe_reserva", reserva.depositCents / 100.0)
            put("importe_restante", reserva.restCents / 100.0)
            put("payment_method", method)
            if (method == "stripe") {
                put("client_secret", newIntent("reserva:${reserva.id}").clientSecret)
                put("publishable_key", publishableKey)
            } else {
                reserva.redsysStarted = true
                val (parameters, signature) = redsysForm(reserva.depositCents, "%08dRESV".format(reserva.id))
                put("redsys_url", origin + StandInServer.REDSYS_PATH)
                put("signature_version", REDSYS_VERSION)
                put("merchant_parameters", parameters)
                put("signature", signature)
            }
        }
    }

    /** Stripe: marks the deposit paid when the intent is the one issued for this reservation. */
    internal fun confirmarReserva(userId: Int, reservaId: Int, body: JsonObject): JsonObject {
        val reserva = ownedReserva(userId, reservaId)
        val intent = intents[body.str("payment_intent_id").orEmpty()]
        if (intent == null || intent.target != "reserva:${reserva.id}") throw HttpError(422, "El pago no corresponde a esta reserva.")
        markPaid(reserva)
        return buildJsonObject { put("ok", true); put("estado", reserva.estado) }
    }

    internal fun confirmarReservaRedsys(userId: Int, reservaId: Int): JsonObject {
        val reserva = ownedReserva(userId, reservaId)
        if (!reserva.pagada) {
            if (!reserva.redsysStarted) throw HttpError(422, "La reserva no tiene un pago Redsys iniciado.")
            markPaid(reserva)
        }
        return buildJsonObject { put("ok", true); put("estado", reserva.estado) }
    }

    /** Free hours of the next ten working days, from tomorrow; booked hours are left out. */
    internal fun disponibilidad(): JsonObject = buildJsonObject {
        putJsonObject("disponibilidad") {
            freeSlots().forEach { (fecha, horas) -> putJsonArray(fecha) { horas.forEach { add(JsonPrimitive(it)) } } }
        }
    }

    /** Books the first visit of a paid reservation; a new booking replaces the previous one. */
    internal fun crearCita(userId: Int, body: JsonObject): JsonObject {
        val reserva = ownedReserva(userId, requiredInt(body, "reserva_id"))
        val fecha = body.str("fecha_cita").orEmpty()
        val hora = body.str("hora_cita").orEmpty()
        val v = Validator()
        if (fecha.isEmpty()) v.add("fecha_cita", "El campo fecha cita es obligatorio.")
        if (hora.isEmpty()) v.add("hora_cita", "El campo hora cita es obligatorio.")
        v.check()
        if (!reserva.pagada) throw HttpError(422, "La reserva todavía no está pagada.")
        reserva.cita?.let { citas.remove(it) }
        if (freeSlots()[fecha]?.contains(hora) != true) {
            reserva.cita?.let { citas += it }
            throw HttpError(422, "La fecha u hora elegida ya no está disponible.")
        }
        val cita = Cita(nextId("citas"), reserva.id, body.str("room_id")?.ifBlank { null } ?: reserva.roomId, fecha, hora)
        citas += cita
        reserva.cita = cita
        return buildJsonObject {
            put("id", cita.id)
            put("reserva_id", cita.reservaId)
            put("room_id", cita.roomId)
            put("fecha_cita", cita.fecha)
            put("hora_cita", cita.hora)
            put("confirmada", true)
        }
    }

    // ── Notificaciones ────────────────────────────────────────────────────────

    internal fun notificaciones(userId: Int): JsonObject {
        val own = notificaciones.filter { it.userId == userId }.sortedByDescending { it.id }
        return buildJsonObject {
            put("notificaciones", JsonArray(own.map { it.json() }))
            put("no_leidas", own.count { !it.leida })
        }
    }

    internal fun marcarLeida(userId: Int, id: Int, body: JsonObject): JsonObject {
        val notificacion = notificaciones.find { it.id == id && it.userId == userId } ?: notFound("Notificación no encontrada.")
        notificacion.leida = body.bool("leida") ?: true
        return buildJsonObject { put("ok", true) }
    }

    internal fun marcarTodasLeidas(userId: Int): JsonObject {
        val unread = notificaciones.filter { it.userId == userId && !it.leida }
        unread.forEach { it.leida = true }
        return buildJsonObject { put("ok", true); put("actualizadas", unread.size) }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun createUser(name: String, email: String, password: String, phone: String?): User {
        val salt = ByteArray(16).also { random.nextBytes(it) }
        val user = User(nextId("users"), name, email, phone, salt, hash(password, salt))
        users += user
        Seed.bienvenida.forEach { (titulo, cuerpo, leida) ->
            notificaciones += Notificacion(nextId("notificaciones"), user.id, "sistema", titulo, cuerpo, leida, now())
        }
        return user
    }

    private fun newToken(user: User): String = randomToken(40).also { tokens[it] = user.id }

    private fun userByEmail(email: String): User =
        users.find { it.email == email.lowercase() } ?: throw IllegalArgumentException("No user $email")

    private fun checkEmail(v: Validator, email: String) {
        if (email.isEmpty()) v.add("email", "El campo email es obligatorio.")
        else if (!EMAIL.matches(email)) v.add("email", "El campo email debe ser una dirección de correo válida.")
    }

    private fun requiredInt(body: JsonObject, key: String): Int =
        body.int(key) ?: invalid(key, "El campo ${key.replace('_', ' ')} es obligatorio.")

    private fun requireGateway(method: String) {
        if (paymentMode != method) throw HttpError(422, "La pasarela de pago $method no está activa.")
    }

    private fun ownedRoom(userId: Int, roomId: String): Room =
        rooms.find { it.id == roomId && it.ownerId == userId } ?: notFound("Espacio no encontrado.")

    private fun ownedOrder(userId: Int, id: Int): Order =
        orders.find { it.id == id && it.userId == userId } ?: notFound("Pedido no encontrado.")

    private fun ownedReserva(userId: Int, id: Int): Reserva =
        reservas.find { it.id == id && it.userId == userId } ?: notFound("Reserva no encontrada.")

    private fun pendingOrder(userId: Int, body: JsonObject): Order {
        val order = ownedOrder(userId, requiredInt(body, "order_id"))
        if (order.estado != "pendiente") throw HttpError(422, "El pedido ${order.numero} ya está pagado.")
        return order
    }

    private fun notFound(message: String): Nothing = throw HttpError(404, message)

    private fun orderConfirmation(order: Order) = buildJsonObject {
        put("ok", order.estado == "confirmado")
        put("estado", order.estado)
        put("numero", order.numero)
    }

    private fun newIntent(target: String): Intent {
        val intent = Intent("pi_${randomToken(24)}", randomToken(24), target)
        intents[intent.id] = intent
        return intent
    }

    private fun markPaid(order: Order) {
        if (order.estado != "pendiente") return
        order.estado = "confirmado"
        notify(order.userId, "pedido_procesado", "Pedido ${order.numero} confirmado",
            "Hemos recibido el pago de ${money(order.totalCents)} €. Te avisaremos cuando salga.", "pedido_id" to "${order.id}")
    }

    private fun markPaid(reserva: Reserva) {
        if (reserva.pagada) return
        reserva.pagada = true
        notify(reserva.userId, "reserva_confirmada", "Reserva ${reserva.numero} confirmada",
            "Hemos recibido la señal de ${money(reserva.depositCents)} €. Elige el día de tu primera visita.", "reserva_id" to "${reserva.id}")
    }

    private fun notify(userId: Int, tipo: String, titulo: String, cuerpo: String, dato: Pair<String, String>) {
        notificaciones += Notificacion(nextId("notificaciones"), userId, tipo, titulo, cuerpo, false, now(), mapOf(dato))
    }

    /** Redsys form fields: Base64 JSON parameters and their HMAC-SHA256 signature with the server's secret. */
    private fun redsysForm(amountCents: Long, code: String): Pair<String, String> {
        val parameters = buildJsonObject {
            put("DS_MERCHANT_AMOUNT", amountCents.toString())
            put("DS_MERCHANT_ORDER", code)
            put("DS_MERCHANT_MERCHANTCODE", "999008881")
            put("DS_MERCHANT_CURRENCY", "978")
            put("DS_MERCHANT_TRANSACTIONTYPE", "0")
            put("DS_MERCHANT_TERMINAL", "1")
            put("DS_MERCHANT_URLOK", "https://pagos.example/pago/ok")
            put("DS_MERCHANT_URLKO", "https://pagos.example/pago/ko")
        }.toString()
        val encoded = Base64.getEncoder().encodeToString(parameters.toByteArray())
        // The raw 32-byte secret is the HMAC key here. Redsys's HMAC_SHA256_V1 signs with a
        // per-order key instead, made by 3DES-encrypting DS_MERCHANT_ORDER with the merchant key.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(redsysSecret, "HmacSHA256")) }
        return encoded to Base64.getEncoder().encodeToString(mac.doFinal(encoded.toByteArray()))
    }

    private fun freeSlots(): Map<String, List<String>> =
        generateSequence(LocalDate.now().plusDays(1)) { it.plusDays(1) }
            .filter { it.dayOfWeek != DayOfWeek.SATURDAY && it.dayOfWeek != DayOfWeek.SUNDAY }
            .take(10)
            .map { it.toString() }
            .associateWith { fecha -> Seed.horasVisita.filter { hora -> citas.none { it.fecha == fecha && it.hora == hora } } }
            .filterValues { it.isNotEmpty() }

    private class Room(val id: String, val ownerId: Int, val json: JsonObject) {
        val createdAt: Long get() = (json["createdAt"] as JsonPrimitive).long
    }

    private class User(val id: Int, var name: String, val email: String, var phone: String?, val salt: ByteArray, val hash: ByteArray) {
        fun json() = buildJsonObject { put("id", id); put("name", name); put("email", email); put("phone", phone) }
    }

    private inner class Foto(val id: Int, val roomId: String, val cornerIndex: Int, val bytes: ByteArray, val createdAt: String) {
        fun json() = buildJsonObject {
            put("id", id)
            put("room_id", roomId)
            put("corner_index", cornerIndex)
            put("url", "$origin/storage/fotos-esquina/$id.jpg")
            put("created_at", createdAt)
        }
    }

    private class Line(val id: Int, val catalogoItemId: Int, val nombre: String, val cantidad: Int, val precioCents: Long, val imagen: String?) {
        fun json() = buildJsonObject {
            put("id", id)
            put("catalogoItemId", catalogoItemId)
            put("nombre", nombre)
            put("cantidad", cantidad)
            put("precio", money(precioCents))
            put("imagen", imagen)
        }
    }

    private class Order(
        val id: Int, val userId: Int, val numero: String, val lines: List<Line>,
        val direccion: String, val notas: String?, val createdAt: LocalDateTime
    ) {
        val totalCents = lines.sumOf { it.precioCents * it.cantidad }
        var estado = "pendiente"
        var paymentMethod: String? = null
        var redsysStarted = false

        fun json() = buildJsonObject {
            put("id", id)
            put("numero", numero)
            put("estado", estado)
            put("total", money(totalCents))
            put("fecha", createdAt.format(DATE_TIME))
            put("items", JsonArray(lines.map { it.json() }))
            put("direccion", direccion)
            put("notas", notas)
            put("tipo", "tienda")
            put("payment_method", paymentMethod)
        }
    }

    private class Reserva(
        val id: Int, val userId: Int, val roomId: String, val numero: String, val lines: List<Line>,
        val totalCents: Long, val depositCents: Long, val paymentMethod: String, val createdAt: LocalDateTime
    ) {
        val restCents = (totalCents * 0.4).roundToLong()
        var pagada = false
        var redsysStarted = false
        var cita: Cita? = null
        val estado: String get() = if (pagada) "pagada" else "pendiente"

        fun json() = buildJsonObject {
            put("id", id)
            put("numero", numero)
            put("estado", estado)
            put("total", money(totalCents))
            put("fecha", createdAt.format(DATE_TIME))
            put("items", JsonArray(lines.map { it.json() }))
            put("tipo", "reserva")
            put("room_id", roomId)
            put("importe_reserva", money(depositCents))
            put("importe_restante", money(restCents))
            put("reserva_pagada", pagada)
            put("payment_method", paymentMethod)
            cita?.let { putJsonObject("primera_visita") { put("fecha", it.fecha); put("hora", it.hora); put("confirmada", true) } }
        }
    }

    private class Cita(val id: Int, val reservaId: Int, val roomId: String, val fecha: String, val hora: String)

    /** A Stripe PaymentIntent for one order or reservation ([target] "order:ID" or "reserva:ID"). */
    private class Intent(val id: String, secret: String, val target: String) {
        val clientSecret = "${id}_secret_$secret"
    }

    private class Notificacion(
        val id: Int, val userId: Int, val tipo: String, val titulo: String, val cuerpo: String,
        var leida: Boolean, val createdAt: String, val datos: Map<String, String> = emptyMap()
    ) {
        fun json() = buildJsonObject {
            put("id", id)
            put("tipo", tipo)
            put("titulo", titulo)
            put("cuerpo", cuerpo)
            put("leida", leida)
            put("created_at", createdAt)
            putJsonObject("datos") { datos.forEach { (k, v) -> put(k, v) } }
        }
    }

    private companion object {
        const val REDSYS_VERSION = "HMAC_SHA256_V1"
        val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val random = SecureRandom()

        fun now(): String = LocalDateTime.now().format(DATE_TIME)

        fun cents(euros: Double): Long = (euros * 100).roundToLong()

        fun money(cents: Long): String = String.format(Locale.ROOT, "%.2f", cents / 100.0)

        fun randomToken(length: Int): String {
            val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            return (1..length).map { chars[random.nextInt(chars.length)] }.joinToString("")
        }

        fun hash(password: String, salt: ByteArray): ByteArray =
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).encoded
    }
}
