/*
 * Walks the checkout through screens chosen by the step that CheckoutViewModel emits: a cart
 * summary, an address form, a spinner while processing, the payment step, then success or error.
 * Buttons move between steps through view model calls. The address form is redrawn from the view
 * model's form state on every change. proceedToPayment receives the current cart lines. The cart
 * lives in CartViewModel, which supplies the lines and total and is emptied once the order
 * succeeds.
 */
package com.syrotor.app.ui.catalogo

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
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.syrotor.app.navigation.Screen
import com.syrotor.shared.presentation.viewmodel.CartViewModel
import com.syrotor.shared.presentation.viewmodel.CheckoutStep
import com.syrotor.shared.presentation.viewmodel.CheckoutViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/** Compra: resumen del carrito, dirección, pago según la pasarela del servidor y resultado. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CheckoutScreen(navController: NavController) {
    val checkoutVm: CheckoutViewModel = koinViewModel()
    val cartVm: CartViewModel = koinInject()
    // Read through delegated properties, so any emission from these flows recomposes the step
    // shown below.
    val step by checkoutVm.step.collectAsState()
    val config by checkoutVm.config.collectAsState()
    val form by checkoutVm.form.collectAsState()
    val cartItems by cartVm.items.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Finalizar compra") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver")
                    }
                }
            )
        }
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Binding the step to s lets the Success and Error branches smart-cast to read
            // message, which a delegated property does not allow.
            when (val s = step) {
                CheckoutStep.Cart -> StepColumn {
                    Text("Resumen del pedido", style = MaterialTheme.typography.titleMedium)
                    // One line per cart line, e.g. 2 × Silla followed by that line's subtotal
                    // formatted as euros.
                    cartItems.forEach { Text("${it.cantidad} × ${it.item.nombre}: ${formatEuros(it.subtotal())}") }
                    Text("Total: ${formatEuros(cartVm.total)}", style = MaterialTheme.typography.titleMedium)
                    // Disabled when the cart is empty, so the address form cannot be reached from
                    // this step with no lines.
                    Button(onClick = { checkoutVm.goToAddress() }, enabled = cartItems.isNotEmpty()) { Text("Continuar") }
                }
                CheckoutStep.Address -> StepColumn {
                    Text("Dirección de envío", style = MaterialTheme.typography.titleMedium)
                    // Each field copies the whole current form with one property replaced. The
                    // field shows only what comes back through the form flow, so typed text
                    // appears once updateForm has updated it.
                    FormField("Nombre", form.nombre) { checkoutVm.updateForm(form.copy(nombre = it)) }
                    FormField("Apellidos", form.apellidos) { checkoutVm.updateForm(form.copy(apellidos = it)) }
                    FormField("Email", form.email) { checkoutVm.updateForm(form.copy(email = it)) }
                    FormField("Teléfono", form.telefono) { checkoutVm.updateForm(form.copy(telefono = it)) }
                    FormField("Dirección", form.direccion) { checkoutVm.updateForm(form.copy(direccion = it)) }
                    FormField("Ciudad", form.ciudad) { checkoutVm.updateForm(form.copy(ciudad = it)) }
                    FormField("Código postal", form.cp) { checkoutVm.updateForm(form.copy(cp = it)) }
                    FormField("Notas", form.notas) { checkoutVm.updateForm(form.copy(notas = it)) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = { checkoutVm.goToCart() }) { Text("Atrás") }
                        // Passes the cart lines as collected in this composition, and the form is
                        // not checked in this screen.
                        Button(onClick = { checkoutVm.proceedToPayment(cartItems) }) { Text("Realizar pedido") }
                    }
                }
                CheckoutStep.Processing -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                // The config may be null, in which case PaymentStep shows its no-gateway message.
                CheckoutStep.Payment -> PaymentStep(checkoutVm, navController, config)
                is CheckoutStep.Success -> {
                    // El pedido está pagado: el carrito se vacía una vez.
                    LaunchedEffect(s) { cartVm.clear() }
                    StepColumn {
                        Text(s.message, style = MaterialTheme.typography.titleMedium)
                        // Resets the checkout first so the step leaves Success, then opens the
                        // catalogue, with popUpTo removing any entries above an existing catalogue
                        // entry.
                        Button(onClick = {
                            checkoutVm.resetCheckout()
                            navController.navigate(Screen.CatalogoTienda.route) { popUpTo(Screen.CatalogoTienda.route) }
                        }) { Text("Seguir comprando") }
                    }
                }
                is CheckoutStep.Error -> StepColumn {
                    Text(s.message, color = MaterialTheme.colorScheme.error)
                    // Vuelve a la dirección con el formulario tal como estaba.
                    Button(onClick = { checkoutVm.goToAddress() }) { Text("Reintentar") }
                }
            }
        }
    }
}

/**
 * The scroll modifier comes before padding, so the 16 dp padding scrolls with the content instead
 * of framing a fixed viewport.
 */
@Composable
private fun StepColumn(content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) { content() }
}

@Composable
private fun FormField(label: String, value: String, onValueChange: (String) -> Unit) {
    // A controlled single-line field, so its text changes only through the caller's onValueChange.
    OutlinedTextField(value, onValueChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
}
