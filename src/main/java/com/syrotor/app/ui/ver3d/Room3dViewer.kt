package com.syrotor.app.ui.ver3d

import android.content.Context
import android.content.Intent

import com.syrotor.app.ar.Ver3dActivity
import com.syrotor.shared.data.model.Room3DModel

import kotlinx.serialization.json.Json
import org.koin.core.context.GlobalContext

object Room3dViewer {
    /** Abre el visor 3D de la app (Ver3dActivity) para el espacio que describe el JSON. */
    fun open(roomJson: String) {
        val room = Json.decodeFromString(Room3DModel.serializer(), roomJson)
        // Sin Activity a mano: se lanza desde el contexto de la aplicación, en una tarea nueva.
        val context = GlobalContext.get().get<Context>()
        context.startActivity(
            Intent(context, Ver3dActivity::class.java)
                .putExtra(Ver3dActivity.EXTRA_ROOM_ID, room.id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
