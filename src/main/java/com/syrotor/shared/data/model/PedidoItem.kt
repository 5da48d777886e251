/*
 * Serializable line item of an order; getFullImagen builds a catalog URL from the optional image
 * name.
 */
package com.syrotor.shared.data.model

import com.syrotor.shared.data.network.serverUrl

import kotlinx.serialization.Serializable

@Serializable
data class PedidoItem(
    val id: Int,
    val catalogoItemId: Int,
    val nombre: String,
    val cantidad: Int,
    val precio: String,
    val imagen: String? = null
){
    // Función para obtener la URL completa
    fun getFullImagen(): String? {
        // A null imagen returns null; "a.png" becomes a path ending in "/catalogo/a.png" before
        // serverUrl runs.
        return imagen?.let {
            serverUrl("https://tienda.example/catalogo/$it")
        }
    }
}
