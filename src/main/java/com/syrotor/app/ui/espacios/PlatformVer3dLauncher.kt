/*
 * Builds a launcher that starts Ver3dActivity with a room id passed under EXTRA_ROOM_ID.
 */
package com.syrotor.app.ui.espacios

import android.content.Intent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController

import com.syrotor.app.ar.Ver3dActivity

@Composable
fun rememberVer3dLauncher(navController: NavController): (String) -> Unit {
    val context = LocalContext.current
    // With no keys, remember keeps the context from the first composition and returns the same
    // lambda on every recomposition.
    return remember {
        { roomId: String ->
            context.startActivity(
                Intent(context, Ver3dActivity::class.java).apply { putExtra(Ver3dActivity.EXTRA_ROOM_ID, roomId) }
            )
        }
    }
}
