/*
 * Runs a checkout flow as a sequence of steps published through StateFlows. The step moves from
 * Cart to Address, then to Processing while an order is created and a payment gateway is set up,
 * and ends at Payment, Success or Error. The payment mode comes from the server config, which is
 * requested as soon as the view model is built. proceedToPayment stores the new order id in
 * currentOrderId, and the Stripe and Redsys confirmation callbacks read it later, so they depend
 * on a successful proceedToPayment first. resetCheckout returns everything except the config to
 * its starting values.
 */
package com.syrotor.shared.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syrotor.shared.data.model.CartItem
import com.syrotor.shared.data.model.CheckoutItem
import com.syrotor.shared.data.model.CheckoutRequest
import com.syrotor.shared.data.model.RedsysInitResponse
import com.syrotor.shared.data.model.ServicesConfig
import com.syrotor.shared.data.model.StripeIntentResponse
import com.syrotor.shared.data.repository.CheckoutRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

// ═══════════════════════════════════════════════════════════════════════════
// CHECKOUT VIEWMODEL
// ═══════════════════════════════════════════════════════════════════════════

class CheckoutViewModel(private val repo: CheckoutRepository) : ViewModel() {

    /**
     * The screen currently shown. Every public action writes it, and Processing is set before each
     * network call so the UI can block input.
     */
    private val _step = MutableStateFlow<CheckoutStep>(CheckoutStep.Cart)
    val step: StateFlow<CheckoutStep> = _step.asStateFlow()

    private val _config = MutableStateFlow<ServicesConfig?>(null)
    val config: StateFlow<ServicesConfig?> = _config.asStateFlow()

    private val _form = MutableStateFlow(CheckoutForm())
    val form: StateFlow<CheckoutForm> = _form.asStateFlow()

    private val _stripeIntent = MutableStateFlow<StripeIntentResponse?>(null)
    val stripeIntent: StateFlow<StripeIntentResponse?> = _stripeIntent.asStateFlow()

    private val _redsysData = MutableStateFlow<RedsysInitResponse?>(null)
    val redsysData: StateFlow<RedsysInitResponse?> = _redsysData.asStateFlow()

    /**
     * A value of -1 means no order exists yet. It is set only when order creation succeeds and is
     * cleared by resetCheckout, so a confirmation called earlier would send -1 to the repository.
     */
    private var currentOrderId = -1

    /**
     * The config loads asynchronously. A proceedToPayment that runs before it arrives sees null
     * and falls back to STRIPE.
     */
    init { loadConfig() }

    fun loadConfig() {
        viewModelScope.launch {
            // If the request fails, a fixed config naming "stripe" replaces the server one, so
            // config is not left null after a failed load.
            repo.getServicesConfig()
                .onSuccess { _config.value = it }
                .onFailure { _config.value = ServicesConfig(true, false, "stripe") }
        }
    }

    /**
     * Replaces the whole form at once, so callers must pass a complete copy because fields are not
     * merged.
     */
    fun updateForm(form: CheckoutForm) { _form.value = form }

    fun goToAddress() { _step.value = CheckoutStep.Address }

    fun goToCart() { _step.value = CheckoutStep.Cart }

    fun proceedToPayment(cartItems: List<CartItem>) {
        // The form is read before the coroutine starts, so edits made while the request runs do
        // not change this order.
        val f = _form.value
        viewModelScope.launch {
            _step.value = CheckoutStep.Processing

            val checkoutRequest = CheckoutRequest(
                items = cartItems.map {
                    // A price string that does not parse, such as "12,50", becomes 0.0 instead of
                    // failing the order.
                    CheckoutItem(it.item.id, it.item.nombre,
                        it.item.precio.toDoubleOrNull() ?: 0.0, it.cantidad)
                },
                nombre = f.nombre, apellidos = f.apellidos, email = f.email,
                telefono = f.telefono, direccion = f.direccion, ciudad = f.ciudad,
                cp = f.cp, pais = f.pais, notas = f.notas
            )

            // The order must be created before any gateway call, because each gateway is called
            // with the new order_id.
            repo.createOrder(checkoutRequest).fold(
                onSuccess = { orderResponse ->
                    currentOrderId = orderResponse.order_id
                    val mode = _config.value?.resolvedMode()
                        ?: ServicesConfig.PaymentMode.STRIPE

                    when (mode) {
                        // On success the intent is stored for the payment UI and the step becomes
                        // Payment. On failure the exception message is wrapped in an Error.
                        ServicesConfig.PaymentMode.STRIPE -> {
                            repo.createStripeIntent(orderResponse.order_id).fold(
                                onSuccess = { intent ->
                                    _stripeIntent.value = intent
                                    _step.value = CheckoutStep.Payment
                                },
                                onFailure = {
                                    _step.value = CheckoutStep.Error("Error iniciando Stripe: ${it.message}")
                                }
                            )
                        }
                        // Follows the Stripe branch, except that the init response is published
                        // through redsysData.
                        ServicesConfig.PaymentMode.REDSYS -> {
                            repo.initRedsysPayment(orderResponse.order_id).fold(
                                onSuccess = { data ->
                                    _redsysData.value = data
                                    _step.value = CheckoutStep.Payment
                                },
                                onFailure = {
                                    _step.value = CheckoutStep.Error("Error iniciando Redsys: ${it.message}")
                                }
                            )
                        }
                        // The server has already created the order at this point, but no payment
                        // is started.
                        ServicesConfig.PaymentMode.NONE -> {
                            _step.value = CheckoutStep.Error("No hay pasarela de pago activa en la configuración del servidor.")
                        }
                    }
                },
                onFailure = { error ->
                    val rawMsg = error.message ?: "Error desconocido"
                    val friendlyMsg = when {
                        // The substrings are tested in order and the first match wins. For
                        // example, a message containing both "missing" and "401" gets the format
                        // message rather than the session message.
                        rawMsg.contains("required") || rawMsg.contains("missing") ->
                            "El servidor no respondió con el formato esperado.\nComprueba que el endpoint /api/orders está implementado en Laravel."
                        rawMsg.contains("401") || rawMsg.contains("Unauthenticated") ->
                            "Sesión expirada. Por favor vuelve a iniciar sesión."
                        rawMsg.contains("422") || rawMsg.contains("validation") ->
                            "Datos del formulario incorrectos. Revisa todos los campos."
                        rawMsg.contains("500") ->
                            "Error interno del servidor. Revisa los logs de Laravel."
                        else -> "Error creando pedido: $rawMsg"
                    }
                    _step.value = CheckoutStep.Error(friendlyMsg)
                }
            )
        }
    }

    /** Confirma el pago Stripe del pedido actual */
    fun onStripePaymentConfirmed(paymentIntentId: String) {
        viewModelScope.launch {
            // The success text formats currentOrderId as read when the confirmation returns.
            _step.value = CheckoutStep.Processing
            repo.confirmStripePayment(currentOrderId, paymentIntentId).fold(
                onSuccess = {
                    _step.value = CheckoutStep.Success("Pedido #$currentOrderId confirmado ✓")
                },
                onFailure = {
                    _step.value = CheckoutStep.Error("Error confirmando pago: ${it.message}")
                }
            )
        }
    }

    /**
     * Confirma el pago Redsys del pedido actual.
     * Si la confirmación falla, consulta el estado del pedido por si ya está confirmado.
     */
    fun onRedsysPaymentSuccess() {
        viewModelScope.launch {
            _step.value = CheckoutStep.Processing
            // The success text uses the numero returned by the server, while the status fallback
            // below formats currentOrderId instead.
            repo.confirmRedsysFromApp(currentOrderId).fold(
                onSuccess = { resp ->
                    _step.value = CheckoutStep.Success("Pedido ${resp.numero} confirmado ✓")
                },
                onFailure = { e ->
                    repo.getOrderStatus(currentOrderId).fold(
                        onSuccess = { s ->
                            if (s.estado == "confirmado") {
                                _step.value = CheckoutStep.Success("Pedido #$currentOrderId confirmado ✓")
                            } else {
                                // A status other than "confirmado" and a failed status query both
                                // report the original confirmation error e, not the status error.
                                _step.value = CheckoutStep.Error("Error al confirmar el pedido: ${e.message}")
                            }
                        },
                        onFailure = {
                            _step.value = CheckoutStep.Error("Error al confirmar el pedido: ${e.message}")
                        }
                    )
                }
            )
        }
    }

    /** Llamado cuando el pago Redsys termina con error */
    fun onRedsysPaymentError() {
        // Sets the step without any network call. The order id and gateway data stay in place
        // until resetCheckout.
        _step.value = CheckoutStep.Error(
            "Pago cancelado o fallido. Puedes intentarlo de nuevo."
        )
    }

    /**
     * Resets the step, form, order id and both gateway responses, but config stays loaded and is
     * not requested again.
     */
    fun resetCheckout() {
        _step.value = CheckoutStep.Cart
        _form.value = CheckoutForm()
        currentOrderId = -1
        _stripeIntent.value = null
        _redsysData.value = null
    }
}
