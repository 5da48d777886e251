/*
 * Stacks the two AR entry cards, one PlatformArLauncher per scan type, under a top bar. Each card
 * gets the platform name and the isARSupported flag. Its scanType string picks both the card's
 * text and the activity it starts. Navigation out of this tab happens only through those
 * activities, not through navController.
 */
package com.syrotor.app.ui.escanear

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.syrotor.shared.platform.getPlatformName
import com.syrotor.shared.platform.isARSupported

/**
 * Pestaña Escanear: una tarjeta por escaneo (habitación y baño); cada una pide la cámara y abre su
 * actividad AR.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EscanearScreen(@Suppress("UNUSED_PARAMETER") navController: NavController) {
    Scaffold(topBar = { TopAppBar(title = { Text("Escanear") }) }) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The strings must match what PlatformArLauncher compares. Only "bathtub" is special
            // there, so "room", or any other value, opens ArDepthFragmentActivity.
            PlatformArLauncher(platform = getPlatformName(), arSupported = isARSupported, scanType = "room")
            PlatformArLauncher(platform = getPlatformName(), arSupported = isARSupported, scanType = "bathtub")
        }
    }
}
