package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to defaults: both flags false and mode "stripe".
 */
@Serializable
data class ServicesConfig(
    @SerialName("stripe_active") val stripeActive: Boolean = false,
    @SerialName("redsys_active") val redsysActive: Boolean = false,
    /**
     * Modalidad de pago activa.
     * Valores esperados: `stripe` | `redsys` | `none`.
     */
    @SerialName("payment_mode") val paymentMode: String = "stripe"
) {
    /** Enum cerrado para la lógica de UI. */
    fun resolvedMode(): PaymentMode = when (paymentMode.lowercase().trim()) {
        "redsys" -> PaymentMode.REDSYS
        "stripe" -> PaymentMode.STRIPE
        else     -> PaymentMode.NONE
    }

    /**
     * resolvedMode trims and lowercases first, so " Redsys " gives REDSYS; any other value, empty
     * included, gives NONE.
     */
    enum class PaymentMode { STRIPE, REDSYS, NONE }
}
