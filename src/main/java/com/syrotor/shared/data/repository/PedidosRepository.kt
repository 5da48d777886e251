/*
 * Each call reads the stored session token first. With no token it returns a failed Result without
 * calling the API; otherwise it passes the service's Result through unchanged.
 */
package com.syrotor.shared.data.repository

import com.syrotor.shared.data.model.Pedido
import com.syrotor.shared.data.network.SessionStorage
import com.syrotor.shared.data.network.SyroTorApiService

class PedidosRepository(
    private val apiService: SyroTorApiService,
    private val sessionStorage: SessionStorage
) {

    suspend fun getPedidos(): Result<List<Pedido>> {
        val token = sessionStorage.getToken() 
            ?: return Result.failure(Exception("No autenticado. Inicia sesión para ver tus pedidos."))
        return apiService.getPedidos(token)
    }

    suspend fun getPedidoById(id: Int): Result<Pedido> {
        val token = sessionStorage.getToken()
            ?: return Result.failure(Exception("No autenticado"))
        return apiService.getPedido(token, id)
    }

    suspend fun getReservaById(id: Int): Result<Pedido> {
        val token = sessionStorage.getToken()
            ?: return Result.failure(Exception("No autenticado"))
        // Reservations use their own service call but come back as the same Pedido type.
        return apiService.getReserva(token, id)
    }
}
