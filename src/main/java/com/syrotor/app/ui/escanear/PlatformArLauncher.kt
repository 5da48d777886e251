/*
 * Shows a card that opens one of two AR activities, chosen by scanType, once camera permission is
 * held. A tap goes through checkPermissionAndLaunch, which either launches at once, raises the
 * rationale dialog, or asks the system through the launcher. The launcher's callback then launches
 * on grant, or on denial shows either the settings dialog or the snackbar. Three remembered flags
 * drive the snackbar and the two dialogs, and each flag is cleared by its own buttons or dismiss
 * handler.
 */
package com.syrotor.app.ui.escanear

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ViewInAr
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.syrotor.app.ar.ArDepthFragmentActivity
import com.syrotor.app.ar.ArReformaBanoActivity
import kotlinx.coroutines.delay

/**
 * scanType "bathtub" selects ArReformaBanoActivity and the bathroom texts; any other value,
 * including an empty string, selects ArDepthFragmentActivity. A false arSupported disables the
 * button and replaces the subtitle.
 */
@Composable
fun PlatformArLauncher(platform: String, arSupported: Boolean, scanType: String) {
    val context = LocalContext.current
    // remember keeps these flags across recompositions but not across a configuration change, so
    // an open dialog closes on rotation.
    val showRationaleDialog = remember { mutableStateOf(false) }
    val showSettingsDialog = remember { mutableStateOf(false) }
    val showDeniedSnackbar = remember { mutableStateOf(false) }

    val activityClass: Class<out AppCompatActivity> =
        if (scanType == "bathtub") {
            ArReformaBanoActivity::class.java
        } else {
            ArDepthFragmentActivity::class.java
        }

    // Registered on every composition because Compose requires launchers to be created during
    // composition. The callback runs after the system permission prompt returns, whether it came
    // from checkPermissionAndLaunch or from the rationale dialog's confirm button.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            launchAr(context, activityClass)
        } else {
            // A context that is not an Activity casts to null, so it falls through to the snackbar
            // rather than the settings dialog.
            val activity = context as? Activity
            // No rationale after a denial means the permission was permanently denied: offer app settings
            if (activity != null &&
                !ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.CAMERA
                )
            ) {
                showSettingsDialog.value = true
            } else {
                // Reached when the system would still show a rationale, meaning the user can be
                // asked again later.
                showDeniedSnackbar.value = true
            }
        }
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(
                imageVector = Icons.Default.ViewInAr,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            // weight(1f) lets the text column take the leftover width, so the button stays pinned
            // at the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = if (scanType == "bathtub") "Reforma baño (ARCore)" else "Escaneo AR (ARCore)",
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = if (!arSupported) {
                        "ARCore no disponible en este dispositivo"
                    } else if (scanType == "bathtub") {
                        "Mide tu bañera y visualiza la ducha en AR"
                    } else {
                        "Mide y mapea tu habitación en realidad aumentada"
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                )
            }
            // While disabled, the permission flow and any AR launch cannot start from this card.
            Button(
                enabled = arSupported,
                onClick = {
                    checkPermissionAndLaunch(context, launcher, activityClass, showRationaleDialog)
                }
            ) { }
        }
    }

    if (showDeniedSnackbar.value) {
        // The effect starts when the snackbar enters composition and is cancelled when it leaves.
        // For example, pressing the action after 1 s cancels the timer, and the next denial starts
        // a fresh 3000 ms countdown.
        LaunchedEffect(Unit) {
            delay(3000)
            showDeniedSnackbar.value = false
        }
        Snackbar(
            modifier = Modifier.padding(16.dp),
            action = {
                TextButton(onClick = { showDeniedSnackbar.value = false }) {
                }
            }
        ) { }
    }

    if (showRationaleDialog.value) {
        AlertDialog(
            onDismissRequest = { showRationaleDialog.value = false },
            confirmButton = {
                Button(onClick = {
                    showRationaleDialog.value = false
                    launcher.launch(Manifest.permission.CAMERA)
                }) { }
            },
            dismissButton = {
                TextButton(onClick = { showRationaleDialog.value = false }) {
                }
            },
            icon = { },
            title = { },
            text = { }
        )
    }

    if (showSettingsDialog.value) {
        AlertDialog(
            onDismissRequest = { showSettingsDialog.value = false },
            confirmButton = {
                Button(onClick = {
                    showSettingsDialog.value = false
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.packageName, null))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }) { }
            },
            dismissButton = {
                TextButton(onClick = { showSettingsDialog.value = false }) {
                }
            },
            icon = { },
            title = { },
            text = { }
        )
    }
}

/**
 * An explicit intent with no extras, so the AR activity receives nothing from this screen.
 */
private fun launchAr(context: Context, activityClass: Class<out AppCompatActivity>) {
    context.startActivity(Intent(context, activityClass))
}

/**
 * An already granted permission launches directly. Otherwise the rationale check decides between
 * dialog and prompt. For example, on the very first request the rationale is false, so the system
 * prompt appears at once; after one plain denial it is true, so the dialog appears first.
 */
private fun checkPermissionAndLaunch(
    context: Context,
    launcher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    activityClass: Class<out AppCompatActivity>,
    showRationaleDialog: MutableState<Boolean>
) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED
    ) {
        launchAr(context, activityClass)
    } else {
        val activity = context as? Activity
        // Without an Activity the rationale cannot be queried, so the request goes straight to the
        // launcher.
        if (activity != null && ActivityCompat.shouldShowRequestPermissionRationale(
                activity, Manifest.permission.CAMERA
            )
        ) {
            showRationaleDialog.value = true
        } else {
            launcher.launch(Manifest.permission.CAMERA)
        }
    }
}
