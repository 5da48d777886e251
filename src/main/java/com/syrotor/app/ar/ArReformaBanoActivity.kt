package com.syrotor.app.ar

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syrotor.app.databinding.ActivityArFragmentBinding

/**
 * Reforma de baño en AR. El layout solo lleva el NavHost de nav_ar, cuyo destino inicial es
 * ArReformaBanoFragment, que abre la sesión AR.
 */
class ArReformaBanoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityArFragmentBinding.inflate(layoutInflater).root)
    }
}
