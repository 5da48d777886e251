package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.syrotor.shared.data.model.PlacedObject3D
import com.syrotor.shared.data.model.PresupuestoLinea
import com.syrotor.shared.data.model.PresupuestoLineaTipo
import com.syrotor.shared.presentation.viewmodel.MaterialParedResuelto
import com.syrotor.shared.presentation.viewmodel.PresupuestoStep
import com.syrotor.shared.presentation.viewmodel.PresupuestoViewModel
import com.syrotor.shared.presentation.viewmodel.RedsysPresupuestoData

import org.koin.compose.viewmodel.koinViewModel

/** Clave de una línea del resumen en la lista. */
private val lineaKey: (Any) -> Any = { (it as PresupuestoLinea).let { l -> "${l.tipo}:${l.catalogoItemId}:${l.nombre}" } }

/**
 * Presupuesto de un espacio: líneas de objetos, materiales e instalación, fotos del baño,
 * reserva con pago (Stripe o Redsys, según el servidor) y cita para la primera visita.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PresupuestoScreen(
    roomId: String,
    objects: List<PlacedObject3D>,
    roomArea: Double,
    floorMaterialCost: Pair<String, Double>? = null,
    wallMaterialCosts: List<MaterialParedResuelto> = emptyList(),
    onBack: () -> Unit,
    onIniciarStripePago: (clientSecret: String, publishableKey: String, onConfirmed: (paymentIntentId: String) -> Unit) -> Unit,
    onRedsysAbrirGateway: (data: RedsysPresupuestoData, onExito: () -> Unit, onError: () -> Unit) -> Unit,
) {
    val vm: PresupuestoViewModel = koinViewModel()
    val step by vm.step.collectAsState()
    val resumen by vm.resumen.collectAsState()
    val paymentMode by vm.paymentMode.collectAsState()
    val disponibilidad by vm.disponibilidad.collectAsState()
    val loading by vm.loading.collectAsState()
    val stripeClientSecret by vm.stripeClientSecret.collectAsState()
    val stripePublishableKey by vm.stripePublishableKey.collectAsState()
    val redsysData by vm.redsysData.collectAsState()
    val hasBathroomPhotos = remember { mutableStateOf(false) }
    val fechaSeleccionada = remember { mutableStateOf<String?>(null) }
    val horaSeleccionada = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(roomId, objects, roomArea, floorMaterialCost, wallMaterialCosts) {
        vm.init(roomId, objects, roomArea, floorMaterialCost, wallMaterialCosts)
    }
    // Los datos de pago que deja iniciarPago abren la pasarela correspondiente.
    LaunchedEffect(stripeClientSecret, stripePublishableKey) {
        val secret = stripeClientSecret ?: return@LaunchedEffect
        val key = stripePublishableKey ?: return@LaunchedEffect
        onIniciarStripePago(secret, key) { paymentIntentId -> vm.onPagoConfirmado(paymentIntentId) }
    }
    LaunchedEffect(redsysData) {
        val data = redsysData ?: return@LaunchedEffect
        onRedsysAbrirGateway(data, { vm.onRedsysPagoExitoso() }, { vm.onRedsysPagoError() })
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("Presupuesto") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Cerrar presupuesto")
                    }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
            when (val s = step) {
                PresupuestoStep.Resumen -> {
                    val r = resumen ?: return@Column
                    val productos = r.lineas.filter { it.tipo != PresupuestoLineaTipo.INSTALACION }
                    val instalacion = r.lineas.filter { it.tipo == PresupuestoLineaTipo.INSTALACION }
                    LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        items(
                            count = productos.size,
                            key = ResumenItemsKey(lineaKey, productos),
                            contentType = ResumenItemsContentType(ResumenItemsDefaultContentType, productos)
                        ) { i -> with(ResumenProductoItem(productos)) { Item(i) } }
                        items(
                            count = instalacion.size,
                            key = ResumenItemsKey(lineaKey, instalacion),
                            contentType = ResumenItemsContentType(ResumenItemsDefaultContentType, instalacion)
                        ) { i -> with(ResumenInstalacionItem(instalacion)) { Item(i) } }
                        item { with(ResumenEconomicoItem(r)) { Item() } }
                        item { with(ResumenBathroomPhotosItem(roomId, hasBathroomPhotos)) { Item() } }
                        item { with(ResumenReservaItem(vm, paymentMode, hasBathroomPhotos)) { Item() } }
                    }
                }
                PresupuestoStep.Reserva -> Column(
                    Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text("Reserva tu reforma", style = MaterialTheme.typography.titleLarge)
                    resumen?.let {
                        ImporteRow("Total del proyecto", it.totalConIva)
                        ImporteRow("Pagas ahora", it.importeReserva, destacado = true)
                        ImporteRow("Pendiente", it.importeRestante)
                    }
                    PaymentBadge(paymentMode)
                    Button(onClick = vm::iniciarPago, enabled = !loading, modifier = Modifier.fillMaxWidth()) {
                        Text("Pagar reserva")
                    }
                    TextButton(onClick = vm::irAResumen) { Text("Volver al resumen") }
                }
                PresupuestoStep.Pagando -> Mensaje("Esperando la confirmación del pago…") {
                    CircularProgressIndicator()
                    TextButton(onClick = vm::irAResumen) { Text("Volver al resumen") }
                }
                PresupuestoStep.Agendando -> {
                    val fechas = disponibilidad.keys.sorted()
                    val fecha = fechaSeleccionada.value
                    LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        item { Text("Elige el día y la hora de la primera visita", style = MaterialTheme.typography.titleMedium) }
                        if (fechas.isEmpty()) item { Text("No hay fechas disponibles por ahora.") }
                        item { fechasDisponiblesItem(fechas, fechaSeleccionada, horaSeleccionada) }
                        if (fecha != null) {
                            item { horasDisponiblesItem(disponibilidad[fecha].orEmpty(), fechaSeleccionada, horaSeleccionada) }
                        }
                        item { confirmarCitaItem(vm, fechaSeleccionada, horaSeleccionada) }
                    }
                }
                is PresupuestoStep.Exito -> Mensaje("¡Cita confirmada!") {
                    Icon(
                        Icons.Default.CheckCircle,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(72.dp)
                    )
                    Text(
                        "Te visitaremos el ${formatFechaLegible(s.cita.fechaCita)} a las ${s.cita.horaCita}.",
                        textAlign = TextAlign.Center
                    )
                    Button(onClick = onBack) { Text("Cerrar") }
                }
                is PresupuestoStep.Error -> Mensaje(s.message) {
                    Button(onClick = vm::resetError) { Text("Volver al resumen") }
                }
                PresupuestoStep.YaPagada -> Mensaje("La reserva de este espacio ya está pagada.") {
                    Button(onClick = onBack) { Text("Cerrar") }
                }
            }
        }
    }
}

/** Texto centrado con lo que acompaña al paso. */
@Composable
private fun Mensaje(texto: String, contenido: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(texto, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        contenido()
    }
}
