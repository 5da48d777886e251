/*
 * Hosts the 3D viewer screen for one room. onCreate draws edge to edge, keeps the screen on and
 * inflates the layout. It then reads the room id from the launching Intent and finishes at once if
 * the id is absent or empty. Otherwise it puts a Ver3dFragmentWrapper into the container and
 * passes it the id under the same key.
 */
package com.syrotor.app.ar

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.syrotor.app.R
import com.syrotor.shared.platform.installPhotoPickerSupport

/**
 * Activity contenedora para Ver3dFragmentWrapper.
 * Recibe room_id por Intent extra.
 */
class Ver3dActivity : AppCompatActivity() {

    init {
        installPhotoPickerSupport()
    }

    companion object {
        const val EXTRA_ROOM_ID = "room_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Mantener pantalla encendida
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_ver3d)

        val roomId = intent.getStringExtra(EXTRA_ROOM_ID)
        if (roomId.isNullOrEmpty()) {
            Log.e("Ver3dActivity", "room_id vacío — cerrando")
            finish()
            return
        }

        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, so adding another one would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = Ver3dFragmentWrapper()
            val args = android.os.Bundle().apply {
                putString(EXTRA_ROOM_ID, roomId)
            }
            fragment.arguments = args
            supportFragmentManager.beginTransaction()
                .replace(R.id.ver3dContainer, fragment)
                .commitAllowingStateLoss()
        }
    }
}
