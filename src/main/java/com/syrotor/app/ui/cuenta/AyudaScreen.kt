/*
 * Renders a fixed, in-code list of help questions grouped by category in a LazyColumn, with each
 * category as a heading followed by one row per question. Each question row keeps its own open or
 * closed state and shows its answer only while open. The back arrow pops the back stack.
 */
package com.syrotor.app.ui.cuenta

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/**
 * Top-level and built once. List order is the display order, both for the categories and for the
 * questions within each one.
 */
private val faqs = listOf(
    FaqCategory(
        "Espacios y escaneo", listOf(
            FaqItem("¿Cómo escaneo un espacio?", "Desde la pestaña Escanear, apunta la cámara al suelo y marca las esquinas de la habitación. Al terminar, indica la altura de las paredes y guarda el espacio."),
            FaqItem("¿Dónde veo mis espacios?", "En la pestaña Espacios. Desde allí puedes buscarlos, sincronizarlos y abrirlos en 3D."),
        )
    ),
    FaqCategory(
        "Presupuesto y reserva", listOf(
            FaqItem("¿Cómo obtengo un presupuesto?", "Abre un espacio en 3D, coloca los muebles y elige los materiales de suelo y paredes. El presupuesto se calcula con esos elementos."),
            FaqItem("¿Qué es la reserva?", "Un pago a cuenta del presupuesto con el que reservas la primera visita. El resto se paga después."),
        )
    ),
    FaqCategory(
        "Pedidos", listOf(
            FaqItem("¿Dónde veo el estado de mis pedidos?", "En Mis pedidos verás tus pedidos de tienda y tus reservas con su estado. Toca uno para ver el detalle."),
        )
    ),
)

/** Ayuda: preguntas frecuentes; cada pregunta se abre para mostrar su respuesta. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AyudaScreen(navController: NavController) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Ayuda y soporte") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp)) {
            // Each category adds a heading item and then one item per question, all without keys,
            // so items are identified by position.
            faqs.forEach { categoria ->
                item { Text(categoria.titulo, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 8.dp)) }
                categoria.items.forEach { faq -> item { FaqRow(faq) } }
            }
        }
    }
}

@Composable
private fun FaqRow(faq: FaqItem) {
    // Held with remember rather than rememberSaveable, so every question starts closed again after
    // a configuration change.
    var abierta by remember { mutableStateOf(false) }
    // A tap toggles the open state, and because clickable comes before padding, the 12 dp vertical
    // padding is part of the touch area.
    Column(Modifier.fillMaxWidth().clickable { abierta = !abierta }.padding(vertical = 12.dp)) {
        Text(faq.pregunta, style = MaterialTheme.typography.titleSmall)
        // The answer is composed only while open, not merely hidden.
        if (abierta) Text(faq.respuesta, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 4.dp))
    }
    // Sits outside the clickable column, so the divider under each question is not part of its tap
    // area.
    HorizontalDivider()
}
