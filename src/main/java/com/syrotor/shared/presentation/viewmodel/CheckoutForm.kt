/*
 * Shipping form fields for checkout, all empty by default except the country, "ESP".
 */
package com.syrotor.shared.presentation.viewmodel

data class CheckoutForm(
    val nombre: String = "",
    val apellidos: String = "",
    val email: String = "",
    val telefono: String = "",
    val direccion: String = "",
    val ciudad: String = "",
    val cp: String = "",
    val pais: String = "ESP",
    val notas: String = ""
)
