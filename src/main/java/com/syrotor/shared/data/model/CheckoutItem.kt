package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CheckoutItem(
    val id: Int,
    val nombre: String,
    val precio: Double,
    val cantidad: Int
)
