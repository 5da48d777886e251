package com.syrotor.app.ar

import androidx.fragment.app.Fragment

/**
 * Visor 3D de un espacio (room_id en los argumentos).
 */
class Ver3dFragmentWrapper : Fragment()
