package com.syrotor.app.ar

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.syrotor.app.ui.ver3d.PresupuestoScreen
import com.syrotor.shared.presentation.viewmodel.RedsysPresupuestoData

@Composable
internal fun Ver3dFragmentWrapper.PresupuestoContent() {
    // These states are read before the early return, so this composable keeps observing them while
    // hidden.
    val objetos by this.placedObjectsState
    val suelo by this.floorMatPresupuesto
    val paredes by this.paredesMatPresupuesto
    if (this.mostrarPresupuesto.value == false) return
    // Without a room, an empty id and zero area are passed.
    val room = this.currentRoom
    // The Stripe callback and client secret are stored before the sheet opens, and the publishable
    // key is set on every payment attempt.
    PresupuestoScreen(
        roomId = room?.id ?: "",
        objects = objetos,
        roomArea = room?.calculateArea() ?: 0.0,
        floorMaterialCost = suelo,
        wallMaterialCosts = paredes,
        onBack = {
            this.presupuestoComposeView.visibility = View.GONE
            this.mostrarPresupuesto.value = false
        },
        onIniciarStripePago = { clientSecret, publishableKey, onConfirmed ->
            this.stripeOnConfirmed = onConfirmed
            this.stripeClientSecretLocal = clientSecret
            PaymentConfiguration.init(requireContext(), publishableKey)
            paymentSheet.presentWithPaymentIntent(
                clientSecret,
                PaymentSheet.Configuration("SyroTor")
            )
        },
        onRedsysAbrirGateway = { redsysData: RedsysPresupuestoData, onExito, onError ->
            mostrarRedsysWebView(redsysData, onExito, onError)
        }
    )
}
