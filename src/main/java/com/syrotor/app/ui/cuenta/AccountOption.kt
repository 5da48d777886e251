/*
 * Draws one full-width tappable row: an icon, a title over a subtitle, an optional count badge and
 * a trailing arrow.
 */
package com.syrotor.app.ui.cuenta

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Una opción de la tarjeta de cuenta; el badge sale solo con un número mayor que cero. */
@Composable
internal fun AccountOption(
    icon: ImageVector,
    label: String,
    subtitle: String,
    badgeNumber: Int = 0,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the whole padded row responds to taps, not just its
    // content.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative icon with no content description, since the label text carries the meaning.
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        // weight(1f) takes the width left over, which pushes the badge and arrow to the end.
        Column(Modifier.weight(1f).padding(horizontal = 16.dp)) {
            Text(label, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, style = MaterialTheme.typography.bodySmall)
        }
        if (badgeNumber > 0) Badge { Text("$badgeNumber") }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
}
