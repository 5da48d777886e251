/*
 * Draws the reservation block of a lazy list: a full-width button, an optional warning and a
 * payment badge, separated by spacers. The button is enabled only while hasBathroomPhotos holds
 * true. That flag comes from outside and is read during composition, so changing it recomposes
 * this item. Pressing the button calls irAReserva on the view model.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrotor.shared.data.model.ServicesConfig
import com.syrotor.shared.presentation.viewmodel.PresupuestoViewModel

internal class ResumenReservaItem(
    private val vm: PresupuestoViewModel,
    private val paymentMode: ServicesConfig.PaymentMode,
    private val hasBathroomPhotos: MutableState<Boolean>
) {
    @Composable
    public fun LazyItemScope.Item() {
        Spacer(modifier = Modifier.height(8.dp))

        // Keyed on vm, so a new view model gives a new bound reference, while recompositions with
        // the same vm reuse one onClick instance.
        val onReserve = remember(vm) { vm::irAReserva }
        // Reading .value here subscribes the item to the flag, and the same value controls both
        // the button's enabled state and the warning below.
        val photosOk = hasBathroomPhotos.value

        Button(
            onClick  = onReserve,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            enabled = photosOk,
            shape    = RoundedCornerShape(14.dp)
        ) {
            Icon(Icons.Default.CreditCard, contentDescription = null)
            Spacer(modifier = Modifier.width(8.dp))
            // The label also follows the flag: true shows the reserve text, and false asks the
            // user to attach bathroom photos.
            Text(
                text       = if (hasBathroomPhotos.value)
                    "Reservar ahora (60 %)"
                else
                    "Adjunta fotos del baño para reservar",
                fontSize   = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // The warning shows only while no photos are reported, matching the disabled button.
        if (!photosOk) {
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text      = "⚠ Necesitamos al menos una foto del baño para preparar el presupuesto.",
                modifier  = Modifier.fillMaxWidth(),
                color     = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
                style     = MaterialTheme.typography.bodySmall
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // The badge is drawn whatever the photo state.
        PaymentBadge(paymentMode = paymentMode)

        Spacer(modifier = Modifier.height(16.dp))
    }
}
