/*
 * Shows one order or reservation in full. The repository comes from Koin, the record is loaded
 * inside produceState, and the Result is mapped into a small private state type. That state drives
 * both the top bar title and the body. Loading and error fill the area with a centred spinner or
 * message, while success hands the Pedido to a scrolling column built from label/value rows.
 */
package com.syrotor.app.ui.pedidos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.syrotor.shared.data.model.Pedido
import com.syrotor.shared.data.repository.PedidosRepository

import org.koin.compose.koinInject

/** Estado de la carga del detalle. */
private sealed class PedidoDetalleState {
    /**
     * The initial value given to produceState, shown until the fetch sets a result.
     */
    object Loading : PedidoDetalleState()
    data class Success(val pedido: Pedido) : PedidoDetalleState()
    data class Error(val message: String) : PedidoDetalleState()
}

/**
 * Detalle de un pedido de tienda ("tienda") o de una reserva ("reserva"), cada uno de su endpoint.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PedidoDetalleScreen(pedidoId: Int, tipo: String, navController: NavController) {
    val repository: PedidosRepository = koinInject()
    // Keyed on pedidoId and tipo, so changing either cancels and reruns the fetch. Only the exact
    // string "reserva" selects the reservation call; any other tipo, including a different case,
    // goes to getPedidoById.
    val state by produceState<PedidoDetalleState>(PedidoDetalleState.Loading, pedidoId, tipo) {
        val result = if (tipo == "reserva") repository.getReservaById(pedidoId) else repository.getPedidoById(pedidoId)
        // A failure with a null message gets the Spanish fallback text; the exception is not kept
        // after this point.
        value = result.fold(
            onSuccess = { PedidoDetalleState.Success(it) },
            onFailure = { PedidoDetalleState.Error(it.message ?: "Error al cargar el pedido") }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text((state as? PedidoDetalleState.Success)?.pedido?.numero ?: "Detalle del pedido") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        }
    ) { padding ->
        when (val s = state) {
            // The when covers every subclass of the sealed state, so adding a new state forces a
            // new branch here.
            PedidoDetalleState.Loading -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            is PedidoDetalleState.Error -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text(s.message, color = MaterialTheme.colorScheme.error)
            }
            is PedidoDetalleState.Success -> PedidoDetalleContent(s.pedido, Modifier.padding(padding))
        }
    }
}

/**
 * The total row is always drawn, and every other part depends on its data. The items, first-visit,
 * address and notes sections each add their own divider only when shown, so missing data leaves no
 * empty heading.
 */
@Composable
private fun PedidoDetalleContent(pedido: Pedido, modifier: Modifier) {
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(if (pedido.esReserva) "Reserva" else "Pedido de tienda", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            EstadoChip(pedido.estado)
        }
        // An empty date string hides the line instead of leaving a blank row.
        if (pedido.fecha.isNotEmpty()) Text(pedido.fecha, style = MaterialTheme.typography.bodySmall)

        if (pedido.items.isNotEmpty()) {
            HorizontalDivider()
            Text("Artículos", style = MaterialTheme.typography.titleSmall)
            // Each line shows name × quantity and the price exactly as the model gives it; the
            // price is not multiplied by the quantity here.
            pedido.items.forEach { linea ->
                DetalleFila("${linea.nombre} × ${linea.cantidad}", "${linea.precio} €")
            }
        }
        HorizontalDivider()
        DetalleFila("Total", "${pedido.total} €")
        // The reservation amount appears only when non-null, and its label depends on
        // reservaPagada. The remainder and payment-method rows follow the same null rule.
        pedido.importeReserva?.let {
            DetalleFila(if (pedido.reservaPagada) "Reserva (pagada)" else "Reserva (pendiente de pago)", "$it €")
        }
        pedido.importeRestante?.let { DetalleFila("Resto a pagar", "$it €") }
        pedido.paymentMethod?.let { DetalleFila("Método de pago", it) }

        pedido.primeraVisita?.let { visita ->
            HorizontalDivider()
            Text("Primera visita", style = MaterialTheme.typography.titleSmall)
            Text("${visita.fecha} a las ${visita.hora}")
            Text(if (visita.confirmada) "Confirmada" else "Pendiente de confirmar", style = MaterialTheme.typography.bodySmall)
        }
        pedido.direccion?.let {
            HorizontalDivider()
            Text("Dirección de entrega", style = MaterialTheme.typography.titleSmall)
            Text(it)
        }
        // Notes that are null, empty or only whitespace are skipped entirely.
        pedido.notas?.takeIf { it.isNotBlank() }?.let {
            HorizontalDivider()
            Text("Notas", style = MaterialTheme.typography.titleSmall)
            Text(it)
        }
    }
}

/**
 * The label takes all spare width, so the values line up at the right edge across rows.
 */
@Composable
private fun DetalleFila(label: String, valor: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f))
        Text(valor)
    }
}
