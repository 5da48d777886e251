/*
 * Holds one checkout submission: the items to buy plus the buyer's name, contact and delivery
 * address fields.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

/**
 * When decoding, telefono, notas and pais may be left out and take their defaults; every other
 * field must be present.
 */
@Serializable
data class CheckoutRequest(
    val items: List<CheckoutItem>,
    val nombre: String,
    val apellidos: String,
    val email: String,
    val telefono: String = "",
    val direccion: String,
    val ciudad: String,
    val cp: String,
    val pais: String = "ESP",
    val notas: String = "",
)
