/*
 * Renders a single notification card whose tap is handled by the caller. The read flag alone
 * switches it between an unread style and a read style.
 */
package com.syrotor.app.ui.cuenta

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.syrotor.shared.data.model.Notificacion
import com.syrotor.shared.data.model.tipoEnum

/** Una notificación; sin leer lleva fondo de color, título en negrita y el punto de su tipo. */
@Composable
internal fun NotificacionItem(notificacion: Notificacion, onClick: () -> Unit) {
    // Computed once so the background, title weight and dot all follow the same flag. Read cards
    // get surfaceVariant, a normal-weight title and no dot.
    val noLeida = !notificacion.leida
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (noLeida) MaterialTheme.colorScheme.primaryContainer
                             else MaterialTheme.colorScheme.surfaceVariant,
        ),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(
                    notificacion.titulo,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = if (noLeida) FontWeight.Bold else FontWeight.Normal,
                )
                Text(notificacion.cuerpo, style = MaterialTheme.typography.bodyMedium)
                // An empty date string hides the date line entirely.
                if (notificacion.fecha.isNotEmpty()) {
                    Text(notificacion.fecha, style = MaterialTheme.typography.bodySmall)
                }
            }
            if (noLeida) {
                // A 10 dp circle coloured by the notification's type. Padding is applied before
                // size, so it adds an 8 dp gap on the left instead of shrinking the dot.
                Box(Modifier.padding(start = 8.dp).size(10.dp).background(Color(notificacion.tipoEnum().color), CircleShape))
            }
        }
    }
}
