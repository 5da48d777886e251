/*
 * Wraps the API service for checkout: every call except the services config reads the stored
 * session token and passes it first, so order creation, Stripe and Redsys payment steps and status
 * lookups run as the signed-in user.
 */
package com.syrotor.shared.data.repository

import com.syrotor.shared.data.model.CheckoutRequest
import com.syrotor.shared.data.model.OrderResponse
import com.syrotor.shared.data.model.OrderStatusResponse
import com.syrotor.shared.data.model.RedsysInitResponse
import com.syrotor.shared.data.model.ServicesConfig
import com.syrotor.shared.data.model.StripeIntentResponse
import com.syrotor.shared.data.network.RedsysConfirmResponse
import com.syrotor.shared.data.network.SessionStorage
import com.syrotor.shared.data.network.SyroTorApiService

class CheckoutRepository(
    private val api: SyroTorApiService,
    private val session: SessionStorage,
) {
    /**
     * Reads the token again on each call, so a later login or logout applies at once; with no
     * token, error() throws IllegalStateException before any request is sent.
     */
    private fun token() = session.getToken() ?: error("No autenticado")

    /**
     * The only call here made without a token.
     */
    suspend fun getServicesConfig() = api.getServicesConfig()

    suspend fun createOrder(request: CheckoutRequest) = api.createOrder(token(), request)

    suspend fun createStripeIntent(orderId: Int) = api.createStripeIntent(token(), orderId)

    suspend fun confirmStripePayment(orderId: Int, paymentIntentId: String) =
        api.confirmStripePayment(token(), orderId, paymentIntentId)

    suspend fun initRedsysPayment(orderId: Int) = api.initRedsysPayment(token(), orderId)

    suspend fun getOrderStatus(orderId: Int) = api.getOrderStatus(token(), orderId)

    suspend fun confirmRedsysFromApp(orderId: Int) = api.confirmRedsysFromApp(token(), orderId)
}
