/*
 * Renders one order as a tappable card. The left column takes all remaining width for number,
 * kind, date and total, while the state chip keeps its natural size at the right. The chip turns
 * the raw state string into an EstadoPedido through estadoPedidoFromString and takes that value's
 * color. It uses the color faintly as its background and passes it in full, with the state, to
 * PedidoCardLabel.
 */
package com.syrotor.app.ui.pedidos

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.syrotor.shared.data.model.Pedido
import com.syrotor.shared.data.model.estadoPedidoFromString

@Composable
internal fun PedidoCard(pedido: Pedido, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(pedido.numero, style = MaterialTheme.typography.titleMedium)
                Text(if (pedido.esReserva) "Reserva" else "Pedido de tienda", style = MaterialTheme.typography.bodySmall)
                Text(pedido.fecha, style = MaterialTheme.typography.bodySmall)
                // The total is inserted through string templating with a euro sign after it; no
                // locale number formatting is applied here.
                Text("${pedido.total} €", style = MaterialTheme.typography.titleSmall)
            }
            EstadoChip(pedido.estado)
        }
    }
}

/** Chip del estado, con el color de [com.syrotor.shared.data.model.EstadoPedido]. */
@Composable
internal fun EstadoChip(estado: String) {
    val estadoPedido = estadoPedidoFromString(estado)
    val estadoColor = Color(estadoPedido.color)
    // An alpha of 0.15 turns the state color into a light tint behind the label.
    Surface(shape = RoundedCornerShape(12.dp), color = estadoColor.copy(alpha = 0.15f)) {
        PedidoCardLabel(estadoPedido, estadoColor)()
    }
}
