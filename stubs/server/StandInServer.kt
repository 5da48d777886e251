// Stand-in for the app's backend, the Laravel API at https://backend.example/api, and for its
// asset hosts (catalog.example, shop.example, tienda.example, assets.example, catalog-host.example
// under /catalogo/), none of which can be reached here. A small HTTP server on 127.0.0.1 answers
// the same paths from in-memory state (StandInState.kt) and seed data (StandInSeed.kt); the app is
// pointed at it with the system property syrotor.server = [StandInServer.origin].
package com.syrotor.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The stand-in server: HTTP plumbing and the route table. Start it with [start], point the app at
 * [origin], read or configure what it holds through [state], and [stop] it at the end.
 */
class StandInServer private constructor(private val http: HttpServer, private val pool: ExecutorService) {

    /** Origin to put in the system property `syrotor.server`, e.g. `http://127.0.0.1:40123`. */
    val origin: String = "http://127.0.0.1:${http.address.port}"

    /** Everything the server holds: users, rooms, orders, reservations, notifications, settings. */
    val state = StandInState(origin)

    private val routes: List<Route> = buildList {
        fun on(method: String, path: String, auth: Boolean = false, handler: (Request) -> Reply) =
            add(Route(method, path, auth, handler))

        // Autenticación y perfil
        on("POST", "/api/register") { ok(state.register(it.json), 201) }
        on("POST", "/api/login") { ok(state.login(it.json)) }
        on("POST", "/api/forgot-password") { ok(state.forgotPassword(it.json)) }
        on("PUT", "/api/profile", auth = true) { ok(state.updateProfile(it.userId, it.json)) }

        // Catálogos, materiales e instalación (públicos)
        on("GET", "/api/catalogo") { ok(state.catalogo()) }
        on("GET", "/api/catalogo/{id}") { ok(state.catalogoItem(it.intParam("id"))) }
        on("GET", "/api/catalogo-tienda") { ok(state.catalogoTienda()) }
        on("GET", "/api/catalogo-tienda/{id}") { ok(state.catalogoTiendaItem(it.intParam("id"))) }
        on("GET", "/api/materiales-suelo") { ok(state.materialesSuelo()) }
        on("GET", "/api/materiales-pared") { ok(state.materialesPared()) }
        on("GET", "/api/instalacion-precios") { ok(state.instalacionPrecios()) }
        on("GET", "/api/services-config") { ok(state.servicesConfig()) }

        // Espacios 3D y sus fotos
        on("GET", "/api/espacios3d", auth = true) { ok(state.rooms(it.userId)) }
        on("POST", "/api/espacios3d", auth = true) { ok(state.saveRoom(it.userId, it.json)) }
        on("GET", "/api/espacios3d/{id}", auth = true) { ok(state.room(it.userId, it.param("id"))) }
        on("DELETE", "/api/espacios3d/{id}", auth = true) { ok(state.deleteRoom(it.userId, it.param("id"))) }
        on("GET", "/api/espacios3d/{id}/fotos-esquina", auth = true) { ok(state.fotos(it.userId, it.param("id"))) }
        on("POST", "/api/espacios3d/{id}/fotos-esquina", auth = true) {
            val parts = it.multipart()
            ok(state.uploadFoto(it.userId, it.param("id"), parts["corner_index"], parts["foto"]), 201)
        }
        on("DELETE", "/api/espacios3d/{id}/fotos-esquina/{foto}", auth = true) {
            ok(state.deleteFoto(it.userId, it.param("id"), it.intParam("foto")))
        }

        // Tienda: pedido y pagos
        on("POST", "/api/orders", auth = true) { ok(state.createOrder(it.userId, it.json), 201) }
        on("GET", "/api/orders/{id}", auth = true) { ok(state.orderStatus(it.userId, it.intParam("id"))) }
        on("POST", "/api/stripe/payment-intent", auth = true) { ok(state.createStripeIntent(it.userId, it.json)) }
        on("POST", "/api/stripe/confirm", auth = true) { ok(state.confirmStripe(it.userId, it.json)) }
        on("POST", "/api/redsys/init", auth = true) { ok(state.initRedsys(it.userId, it.json)) }
        on("POST", "/api/redsys/confirm-app", auth = true) { ok(state.confirmRedsysFromApp(it.userId, it.json)) }

        // Pedidos, reservas, disponibilidad y citas
        on("GET", "/api/pedidos", auth = true) { ok(state.pedidos(it.userId)) }
        on("GET", "/api/pedidos/{id}", auth = true) { ok(state.pedido(it.userId, it.intParam("id"))) }
        on("POST", "/api/reservas", auth = true) { ok(state.crearReserva(it.userId, it.json), 201) }
        on("GET", "/api/reservas/{id}", auth = true) { ok(state.reserva(it.userId, it.intParam("id"))) }
        on("POST", "/api/reservas/{id}/confirmar", auth = true) {
            ok(state.confirmarReserva(it.userId, it.intParam("id"), it.json))
        }
        on("POST", "/api/reservas/{id}/confirmar-redsys", auth = true) {
            ok(state.confirmarReservaRedsys(it.userId, it.intParam("id")))
        }
        on("GET", "/api/disponibilidad", auth = true) { ok(state.disponibilidad()) }
        on("POST", "/api/citas", auth = true) { ok(state.crearCita(it.userId, it.json), 201) }

        // Notificaciones
        on("GET", "/api/notificaciones", auth = true) { ok(state.notificaciones(it.userId)) }
        on("POST", "/api/notificaciones/leer-todas", auth = true) { ok(state.marcarTodasLeidas(it.userId)) }
        on("POST", "/api/notificaciones/{id}/leida", auth = true) {
            ok(state.marcarLeida(it.userId, it.intParam("id"), it.json))
        }

        // Ficheros: imágenes y modelos del catálogo, fotos subidas, y la "pasarela" Redsys
        on("GET", "/catalogo/{file}") { req ->
            val file = req.param("file")
            val bytes = state.asset(file) ?: throw HttpError(404, "Fichero no encontrado.")
            Reply(200, if (file.endsWith(".obj")) "text/plain; charset=utf-8" else "image/png", bytes)
        }
        on("GET", "/storage/fotos-esquina/{file}") { req ->
            Reply(200, "image/jpeg", state.fotoBytes(req.param("file")) ?: throw HttpError(404, "Fichero no encontrado."))
        }
        on("POST", REDSYS_PATH) {
            Reply(200, "text/html; charset=utf-8", REDSYS_PAGE.toByteArray())
        }
    }

    /** Stops listening and ends the request threads. */
    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.path
            val method = exchange.requestMethod.uppercase()
            val matches = routes.mapNotNull { route -> route.match(path)?.let { route to it } }
            if (matches.isEmpty()) throw HttpError(404, "The route ${path.trimStart('/')} could not be found.")
            val (route, params) = matches.firstOrNull { it.first.method == method }
                ?: throw HttpError(405, "The $method method is not supported for route ${path.trimStart('/')}.")
            val request = Request(exchange, params, exchange.requestBody.readBytes())
            synchronized(state) {
                if (route.auth) request.userId = authenticate(exchange)
                route.handler(request)
            }
        } catch (e: HttpError) {
            ok(e.body, e.status)
        } catch (e: Exception) {
            e.printStackTrace()
            ok(buildJsonObject { put("message", "Server Error") }, 500)
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    /**
     * `Authorization: Bearer <token>` with a token the server issued, or 401 as Laravel answers.
     * The token is read as Laravel's bearerToken() reads it: after the last "Bearer ", up to a comma
     * (the app's client may send its stored token after the one set on the request).
     */
    private fun authenticate(exchange: HttpExchange): Int {
        val header = exchange.requestHeaders["Authorization"].orEmpty().joinToString(",")
        val token = header.substringAfterLast("Bearer ", "").substringBefore(',').trim()
        return state.userIdForToken(token) ?: throw HttpError(401, "Unauthenticated.")
    }

    companion object {
        internal const val REDSYS_PATH = "/sis/realizarPago"

        private const val REDSYS_PAGE = "<!DOCTYPE html><html lang=\"es\"><body>" +
            "<h1>Pasarela de pago no disponible</h1>" +
            "<p>Este servidor sustituye al banco en el entorno de pruebas: no se ha realizado ningún cargo.</p>" +
            "</body></html>"

        /** Starts a server on 127.0.0.1; port 0 takes a free port. */
        fun start(port: Int = 0): StandInServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val pool = Executors.newCachedThreadPool { task -> Thread(task, "stand-in-server").apply { isDaemon = true } }
            http.executor = pool
            val server = StandInServer(http, pool)
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }
    }
}

private class Route(val method: String, pattern: String, val auth: Boolean, val handler: (Request) -> Reply) {
    private val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
    private val regex = Regex(pattern.replace(Regex("\\{\\w+}"), "([^/]+)"))

    fun match(path: String): Map<String, String>? =
        regex.matchEntire(path)?.let { names.zip(it.groupValues.drop(1)).toMap() }
}

/** One part of a multipart/form-data body. */
internal class Part(val name: String, val filename: String?, val contentType: String?, val data: ByteArray) {
    val text: String get() = String(data, Charsets.UTF_8)
}

internal class Request(private val exchange: HttpExchange, private val params: Map<String, String>, val body: ByteArray) {
    var userId: Int = 0

    /** The JSON body; an empty body reads as `{}`. */
    val json: JsonObject by lazy {
        if (body.isEmpty()) return@lazy JsonObject(emptyMap())
        runCatching { JSON.parseToJsonElement(String(body, Charsets.UTF_8)) as JsonObject }
            .getOrElse { throw HttpError(400, "El cuerpo de la petición no es un JSON válido.") }
    }

    fun param(name: String): String = params.getValue(name)

    /** A path id that is not a number matches no record, as with Laravel's route binding. */
    fun intParam(name: String): Int = param(name).toIntOrNull() ?: throw HttpError(404, "No encontrado.")

    /** Parts of a multipart/form-data body by field name. */
    fun multipart(): Map<String, Part> {
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: return emptyMap()
        val delimiter = "--$boundary".toByteArray()
        val parts = mutableMapOf<String, Part>()
        var start = body.indexOf(delimiter, 0)
        while (start >= 0) {
            val headersStart = start + delimiter.size + 2 // the CRLF after the delimiter, or "--" at the end
            val next = body.indexOf(delimiter, headersStart)
            if (next < 0) break
            val headersEnd = body.indexOf("\r\n\r\n".toByteArray(), headersStart)
            if (headersEnd in 0 until next) {
                val headers = String(body, headersStart, headersEnd - headersStart, Charsets.ISO_8859_1).lines()
                val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) }
                    ?.substringAfter(':').orEmpty()
                val name = Regex("(?:^|;)\\s*name=\"?([^\";]+)\"?").find(disposition)?.groupValues?.get(1)
                val filename = Regex("filename=\"?([^\";]*)\"?").find(disposition)?.groupValues?.get(1)
                val contentType = headers.firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }
                    ?.substringAfter(':')?.trim()
                // The part's data ends with the CRLF that comes before the next delimiter.
                if (name != null) parts[name] = Part(name, filename, contentType, body.copyOfRange(headersEnd + 4, next - 2))
            }
            start = next
        }
        return parts
    }
}

internal class Reply(val status: Int, val type: String, val body: ByteArray)

internal fun ok(json: JsonElement, status: Int = 200) =
    Reply(status, "application/json", JSON.encodeToString(JsonElement.serializer(), json).toByteArray())

/** An error answer: status and JSON body, `{"message": …}` at least. */
internal class HttpError(val status: Int, val body: JsonObject) : Exception(body.toString()) {
    constructor(status: Int, message: String) : this(status, buildJsonObject { put("message", message) })
}

/** Collects field errors and fails with Laravel's 422 answer: `message` and `errors`. */
internal class Validator {
    private val errors = linkedMapOf<String, MutableList<String>>()

    fun add(field: String, message: String) {
        errors.getOrPut(field) { mutableListOf() } += message
    }

    fun check() {
        if (errors.isEmpty()) return
        val more = errors.values.sumOf { it.size } - 1
        val message = errors.values.first().first() + when (more) {
            0 -> ""
            1 -> " (y 1 error más)"
            else -> " (y $more errores más)"
        }
        throw HttpError(422, buildJsonObject {
            put("message", message)
            putJsonObject("errors") {
                errors.forEach { (field, list) -> putJsonArray(field) { list.forEach { add(JsonPrimitive(it)) } } }
            }
        })
    }
}

/** Fails with a 422 answer for one field. */
internal fun invalid(field: String, message: String): Nothing {
    Validator().apply { add(field, message) }.check()
    error(message)
}

internal val JSON = Json { encodeDefaults = true }

// Lectura de campos del cuerpo: la clave en snake_case o su forma camelCase.
private fun JsonObject.field(key: String): JsonPrimitive? {
    val camel = key.replace(Regex("_([a-z0-9])")) { it.groupValues[1].uppercase() }
    return ((this[key] ?: this[camel]) as? JsonPrimitive)?.takeIf { it !is JsonNull }
}

internal fun JsonObject.str(key: String): String? = field(key)?.content
internal fun JsonObject.int(key: String): Int? = field(key)?.content?.toDoubleOrNull()?.takeIf { it % 1.0 == 0.0 }?.toInt()
internal fun JsonObject.num(key: String): Double? = field(key)?.content?.toDoubleOrNull()
internal fun JsonObject.bool(key: String): Boolean? = field(key)?.content?.toBooleanStrictOrNull()

private fun ByteArray.indexOf(target: ByteArray, from: Int): Int {
    for (i in from..size - target.size) {
        if (target.indices.all { this[i + it] == target[it] }) return i
    }
    return -1
}
