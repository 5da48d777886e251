/*
 * Renders an order status as a small label. The text comes from the estado's displayName, and the
 * color is passed in by the caller rather than worked out from the estado here. Each invoke emits
 * one padded Text in the theme's labelSmall style.
 */
package com.syrotor.app.ui.pedidos

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.syrotor.shared.data.model.EstadoPedido

internal class PedidoCardLabel(
    private val estado: EstadoPedido,
    private val estadoColor: Color,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = estado.displayName,
            color = estadoColor,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
        )
    }
}
