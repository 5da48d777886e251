/*
 * Wraps the API service for bookings, payment confirmation, availability, appointments and
 * installation prices, and adds the session token to the calls that need it. Every method returns
 * a Result. Calls that need a token return a failure without reaching the API when no token is
 * stored. Services config and installation prices are fetched without a token.
 */
package com.syrotor.shared.data.repository

import com.syrotor.shared.data.model.CitaResponse
import com.syrotor.shared.data.model.ConfirmarReservaRequest
import com.syrotor.shared.data.model.ConfirmarReservaResponse
import com.syrotor.shared.data.model.CrearCitaRequest
import com.syrotor.shared.data.model.CrearReservaRequest
import com.syrotor.shared.data.model.CrearReservaResponse
import com.syrotor.shared.data.model.DisponibilidadResponse
import com.syrotor.shared.data.model.InstalacionPreciosResponse
import com.syrotor.shared.data.model.ServicesConfig
import com.syrotor.shared.data.network.SessionStorage
import com.syrotor.shared.data.network.SyroTorApiService

class ReservaRepository(
    private val api: SyroTorApiService,
    private val session: SessionStorage
) {
    /**
     * The token is read from the session storage on every call rather than cached in this class.
     */
    private fun token() = session.getToken()

    suspend fun getServicesConfig(): Result<ServicesConfig> = api.getServicesConfig()

    suspend fun crearReserva(request: CrearReservaRequest): Result<CrearReservaResponse> {
        // A null token returns an IllegalStateException failure, and the request is never sent.
        val token = token() ?: return Result.failure(IllegalStateException("No hay sesión activa"))
        return api.crearReserva(token, request)
    }

    suspend fun confirmarReserva(
        reservaId: Int,
        paymentIntentId: String
    ): Result<ConfirmarReservaResponse> {
        val token = token() ?: return Result.failure(IllegalStateException("No hay sesión activa"))
        // Only the payment intent id goes into the request body. The reservation id is passed
        // separately.
        return api.confirmarReserva(token, reservaId, ConfirmarReservaRequest(paymentIntentId))
    }

    /**
     * Unlike confirmarReserva, no payment identifier is sent, only the reservation id.
     */
    suspend fun confirmarReservaRedsys(reservaId: Int): Result<ConfirmarReservaResponse> {
        val token = token() ?: return Result.failure(IllegalStateException("No hay sesión activa"))
        return api.confirmarReservaRedsys(token, reservaId)
    }

    suspend fun getDisponibilidad(): Result<DisponibilidadResponse> {
        val token = token() ?: return Result.failure(IllegalStateException("No hay sesión activa"))
        return api.getDisponibilidad(token)
    }

    suspend fun crearCita(request: CrearCitaRequest): Result<CitaResponse> {
        val token = token() ?: return Result.failure(IllegalStateException("No hay sesión activa"))
        return api.crearCita(token, request)
    }

    suspend fun getInstalacionPrecios(): Result<InstalacionPreciosResponse> =
        api.getInstalacionPrecios()

    /**
     * Devuelve el precio de instalación según los m² de la instalación.
     * Busca en la lista de tramos el primero cuyo [hastaM2] sea ≥ m2;
     * si no hay ninguno, usa el tramo con mayor [hastaM2].
     */
    suspend fun getPrecioInstalacionParaM2(m2: Double): Result<Pair<Double, List<String>>> {
        // An API failure is returned unchanged through a non-local return from getOrElse.
        val precios = api.getInstalacionPrecios().getOrElse { return Result.failure(it) }
        // With tiers of hastaM2 50 and 100, m2 = 80 picks the 100 tier, and m2 = 150 matches none
        // so it falls back to the 100 tier. An empty list throws instead of returning a failure.
        val tramo = precios.tramos.sortedBy { it.hastaM2 }.firstOrNull { m2 <= it.hastaM2 }
            ?: precios.tramos.maxByOrNull { it.hastaM2 }
            ?: error("Sin tramos de instalación")
        // The included services list comes from the whole response, not from the chosen tier.
        return Result.success(Pair(tramo.precio, precios.serviciosIncluidos))
    }
}
