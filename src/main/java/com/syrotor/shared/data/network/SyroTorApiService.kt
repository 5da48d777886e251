/*
 * Maps each backend endpoint to one suspend method, grouped as sign-in and profile, catalogs, 3D
 * rooms, the user's orders and reservations, shop checkout, the quote flow and notifications. Each
 * call that returns data decodes the response body into the type inside its Result. The calls
 * chain through ids: createOrder returns the order id that the Stripe and Redsys calls take, and
 * crearReserva returns the reservation id used by confirmarReserva, confirmarReservaRedsys and
 * crearCita. Apart from the HttpClient it is given, the service holds no state between calls.
 */
package com.syrotor.shared.data.network

import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.model.CatalogoTiendaItem
import com.syrotor.shared.data.model.CheckoutRequest
import com.syrotor.shared.data.model.CitaResponse
import com.syrotor.shared.data.model.ConfirmarReservaRequest
import com.syrotor.shared.data.model.ConfirmarReservaResponse
import com.syrotor.shared.data.model.CrearCitaRequest
import com.syrotor.shared.data.model.CrearReservaRequest
import com.syrotor.shared.data.model.CrearReservaResponse
import com.syrotor.shared.data.model.DisponibilidadResponse
import com.syrotor.shared.data.model.ForgotPasswordRequest
import com.syrotor.shared.data.model.ForgotPasswordResponse
import com.syrotor.shared.data.model.InstalacionPreciosResponse
import com.syrotor.shared.data.model.LoginRequest
import com.syrotor.shared.data.model.LoginResponse
import com.syrotor.shared.data.model.NotificacionesResponse
import com.syrotor.shared.data.model.OrderResponse
import com.syrotor.shared.data.model.OrderStatusResponse
import com.syrotor.shared.data.model.Pedido
import com.syrotor.shared.data.model.RedsysInitResponse
import com.syrotor.shared.data.model.RegisterRequest
import com.syrotor.shared.data.model.RegisterResponse
import com.syrotor.shared.data.model.Room3DModel
import com.syrotor.shared.data.model.ServicesConfig
import com.syrotor.shared.data.model.StripeIntentResponse
import com.syrotor.shared.data.model.UpdateProfileRequest
import com.syrotor.shared.data.model.UpdateProfileResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Cliente del API REST de SyroTor.
 *
 * Cada método devuelve un [Result]: un error de red, o un status >= 400 (que el [HttpClient]
 * de [createHttpClient] convierte en excepción con el `message` del backend), llega como fallo.
 * Todas las URLs se construyen sobre [BASE_URL] y pasan por [serverUrl].
 *
 * Los métodos con `token` lo envían en la cabecera `Authorization: Bearer`, que sustituye
 * a la que añade el cliente con el token guardado.
 *
 * @param client Cliente HTTP con ContentNegotiation JSON.
 */
class SyroTorApiService(private val client: HttpClient) {

    // ── Autenticación ─────────────────────────────────────────────────────────

    /** POST /login */
    suspend fun login(email: String, password: String): Result<LoginResponse> = runCatching {
        client.post(serverUrl("$BASE_URL/login")) {
            contentType(ContentType.Application.Json)
            setBody(LoginRequest(email, password))
        }.body()
    }

    /** POST /register */
    suspend fun register(request: RegisterRequest): Result<RegisterResponse> = runCatching {
        client.post(serverUrl("$BASE_URL/register")) {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    /** POST /forgot-password */
    suspend fun forgotPassword(email: String): Result<ForgotPasswordResponse> = runCatching {
        client.post(serverUrl("$BASE_URL/forgot-password")) {
            contentType(ContentType.Application.Json)
            setBody(ForgotPasswordRequest(email))
        }.body()
    }

    /** PUT /profile */
    suspend fun updateProfile(token: String, request: UpdateProfileRequest): Result<UpdateProfileResponse> = runCatching {
        // The token is a parameter, so the caller decides which session's token authorises the
        // change.
        client.put(serverUrl("$BASE_URL/profile")) {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    // ── Catálogos ─────────────────────────────────────────────────────────────

    /** GET /catalogo */
    suspend fun getCatalogo(): Result<List<CatalogoItem>> = runCatching {
        // body() has no explicit type argument: it is inferred from the Result<List<CatalogoItem>>
        // return type, so changing the signature changes what gets decoded.
        client.get(serverUrl("$BASE_URL/catalogo")).body()
    }

    /** GET /catalogo/{id} */
    suspend fun getCatalogoItem(id: Int): Result<CatalogoItem> = runCatching {
        // The Int id goes straight into the path, so getCatalogoItem(7) requests /catalogo/7.
        client.get(serverUrl("$BASE_URL/catalogo/$id")).body()
    }

    /** GET /catalogo-tienda */
    suspend fun getCatalogoTienda(): Result<List<CatalogoTiendaItem>> = runCatching {
        client.get(serverUrl("$BASE_URL/catalogo-tienda")).body()
    }

    /** GET /catalogo-tienda/{id} */
    suspend fun getCatalogoTiendaItem(id: Int): Result<CatalogoTiendaItem> = runCatching {
        client.get(serverUrl("$BASE_URL/catalogo-tienda/$id")).body()
    }

    // ── Espacios 3D ───────────────────────────────────────────────────────────

    /** GET /espacios3d */
    suspend fun getRooms(token: String): Result<List<Room3DModel>> = runCatching {
        // Unlike the catalogs, rooms belong to a user, so every room call needs the token.
        client.get(serverUrl("$BASE_URL/espacios3d")) { bearerAuth(token) }.body()
    }

    /** POST /espacios3d: crea el espacio o lo reemplaza si ya existe con ese id. */
    suspend fun saveRoom(token: String, room: Room3DModel): Result<Room3DModel> = runCatching {
        // The room returned is the one decoded from the server's response, not the object passed
        // in.
        client.post(serverUrl("$BASE_URL/espacios3d")) {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(room)
        }.body()
    }

    /** GET /espacios3d/{id} */
    suspend fun getRoom(token: String, roomId: String): Result<Room3DModel> = runCatching {
        // roomId is a String and is placed in the path as given.
        client.get(serverUrl("$BASE_URL/espacios3d/$roomId")) { bearerAuth(token) }.body()
    }

    /** DELETE /espacios3d/{id} */
    suspend fun deleteRoom(token: String, roomId: String): Result<Unit> = runCatching {
        // The DELETE response body is never read; success means only that no exception was raised.
        client.delete(serverUrl("$BASE_URL/espacios3d/$roomId")) { bearerAuth(token) }
        // Unit makes the lambda's value Unit instead of the HttpResponse, matching Result<Unit>.
        Unit
    }

    // ── Pedidos y reservas del usuario ────────────────────────────────────────

    /** GET /pedidos: pedidos de la tienda y reservas, ambos con forma de [Pedido]. */
    suspend fun getPedidos(token: String): Result<List<Pedido>> = runCatching {
        client.get(serverUrl("$BASE_URL/pedidos")) { bearerAuth(token) }.body()
    }

    /** GET /pedidos/{id} */
    suspend fun getPedido(token: String, id: Int): Result<Pedido> = runCatching {
        // An order and a reservation can share the same numeric id, so each is fetched from its
        // own path rather than by id alone.
        client.get(serverUrl("$BASE_URL/pedidos/$id")) { bearerAuth(token) }.body()
    }

    /** GET /reservas/{id} */
    suspend fun getReserva(token: String, id: Int): Result<Pedido> = runCatching {
        client.get(serverUrl("$BASE_URL/reservas/$id")) { bearerAuth(token) }.body()
    }

    // ── Checkout de la tienda ─────────────────────────────────────────────────

    /** GET /services-config: pasarela de pago activa. */
    suspend fun getServicesConfig(): Result<ServicesConfig> = runCatching {
        client.get(serverUrl("$BASE_URL/services-config")).body()
    }

    /** POST /orders */
    suspend fun createOrder(token: String, request: CheckoutRequest): Result<OrderResponse> = runCatching {
        // The OrderResponse carries order_id, which createStripeIntent, confirmStripePayment,
        // initRedsysPayment and confirmRedsysFromApp all take.
        client.post(serverUrl("$BASE_URL/orders")) {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    /** GET /orders/{id} */
    suspend fun getOrderStatus(token: String, orderId: Int): Result<OrderStatusResponse> = runCatching {
        client.get(serverUrl("$BASE_URL/orders/$orderId")) { bearerAuth(token) }.body()
    }

    /** POST /stripe/payment-intent */
    suspend fun createStripeIntent(token: String, orderId: Int): Result<StripeIntentResponse> = runCatching {
        // OrderIdBody wraps the id so it is sent as a JSON object rather than a bare number.
        client.post(serverUrl("$BASE_URL/stripe/payment-intent")) {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(OrderIdBody(orderId))
        }.body()
    }

    /** POST /stripe/confirm */
    suspend fun confirmStripePayment(token: String, orderId: Int, paymentIntentId: String): Result<Unit> = runCatching {
        // paymentIntentId is distinct from the client secret that createStripeIntent returns; the
        // tests derive it as the secret's part before "_secret_".
        client.post(serverUrl("$BASE_URL/stripe/confirm")) {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(StripeConfirmBody(orderId, paymentIntentId))
        }
        Unit
    }

    /** POST /redsys/init */
    suspend fun initRedsysPayment(token: String, orderId: Int): Result<RedsysInitResponse> = runCatching {
        client.post(serverUrl("$BASE_URL/redsys/init")) {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(OrderIdBody(orderId))
        }.body()
    }

    /** POST /redsys/confirm-app: la app vuelve de la URL de pago correcto. */
    suspend fun confirmRedsysFromApp(token: String, orderId: Int): Result<RedsysConfirmResponse> = runCatching {
        client.post(serverUrl("$BASE_URL/redsys/confirm-app")) {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(OrderIdBody(orderId))
        }.body()
    }

    // ── Presupuesto: reserva, pago y cita ─────────────────────────────────────

    /** POST /reservas */
    suspend fun crearReserva(token: String, request: CrearReservaRequest): Result<CrearReservaResponse> = runCatching {
        client.post(serverUrl("$BASE_URL/reservas")) {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    /** POST /reservas/{id}/confirmar: pago con Stripe. */
    suspend fun confirmarReserva(
        token: String,
        reservaId: Int,
        body: ConfirmarReservaRequest
    ): Result<ConfirmarReservaResponse> = runCatching {
        // The reservation id travels in the path while body carries the Stripe confirmation data.
        client.post(serverUrl("$BASE_URL/reservas/$reservaId/confirmar")) {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    /** POST /reservas/{id}/confirmar-redsys */
    suspend fun confirmarReservaRedsys(token: String, reservaId: Int): Result<ConfirmarReservaResponse> = runCatching {
        // No body and no content type are sent: the reservation id in the path is the whole
        // request.
        client.post(serverUrl("$BASE_URL/reservas/$reservaId/confirmar-redsys")) { bearerAuth(token) }.body()
    }

    /** GET /disponibilidad: horas libres por fecha para la primera visita. */
    suspend fun getDisponibilidad(token: String): Result<DisponibilidadResponse> = runCatching {
        // The response maps dates to lists of free hours; a date and one of its hours then go into
        // CrearCitaRequest for crearCita.
        client.get(serverUrl("$BASE_URL/disponibilidad")) { bearerAuth(token) }.body()
    }

    /** POST /citas */
    suspend fun crearCita(token: String, request: CrearCitaRequest): Result<CitaResponse> = runCatching {
        client.post(serverUrl("$BASE_URL/citas")) {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    /** GET /instalacion-precios */
    suspend fun getInstalacionPrecios(): Result<InstalacionPreciosResponse> = runCatching {
        client.get(serverUrl("$BASE_URL/instalacion-precios")).body()
    }

    // ── Notificaciones ────────────────────────────────────────────────────────

    /** GET /notificaciones */
    suspend fun getNotificaciones(token: String): Result<NotificacionesResponse> = runCatching {
        client.get(serverUrl("$BASE_URL/notificaciones")) { bearerAuth(token) }.body()
    }

    /** POST /notificaciones/{id}/leida */
    suspend fun marcarNotificacionLeida(token: String, id: Int): Result<Unit> = runCatching {
        client.post(serverUrl("$BASE_URL/notificaciones/$id/leida")) {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            // MarcarLeidaBody is sent with a JSON content type, whereas leer-todas below posts
            // with no body at all.
            setBody(MarcarLeidaBody())
        }
        Unit
    }

    /** POST /notificaciones/leer-todas */
    suspend fun marcarTodasLeidas(token: String): Result<Unit> = runCatching {
        client.post(serverUrl("$BASE_URL/notificaciones/leer-todas")) { bearerAuth(token) }
        Unit
    }
}
