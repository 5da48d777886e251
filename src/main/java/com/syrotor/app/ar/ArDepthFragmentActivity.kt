/*
 * Hosts ArDepthFragment inside the layout's container and keeps the screen awake while the AR scan
 * runs.
 */
package com.syrotor.app.ar

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.syrotor.app.databinding.ActivityArDepthFragmentBinding

/**
 * Activity contenedora del escaneo AR con muebles (ArDepthFragment).
 */
class ArDepthFragmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag belongs to this activity's window, so other screens of the app are not kept
        // awake.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val binding = ActivityArDepthFragmentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Al recrearse, el FragmentManager ya repone el fragment
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.fragmentContainerAr.id, ArDepthFragment())
                .commit()
        }
    }
}
