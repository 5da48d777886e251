/*
 * Turns a loaded model and an installation anchor into a placed, renderable object. On the GL
 * thread it creates and loads an Obj3DRenderer, picks a catalog item by the anchor type's name and
 * appends the result to placedObjects.
 */
package com.syrotor.app.ar

import com.syrotor.app.ar.ArReformaBanoFragment.AnclaInstalacion
import com.syrotor.app.ar.model.PlacedObject3DWithRenderer
import com.syrotor.app.ar.rendering.Obj3DRenderer
import com.syrotor.app.ar.rendering.ObjModel

/**
 * Añade modelo 3D con su renderer a la lista de objetos
 */
internal fun ArReformaBanoFragment.addModelWithRenderer(model: ObjModel, anclaInstalacion: AnclaInstalacion) {
    runOnGlThread {
        // When GL is not ready this returns quietly, and the model is not placed at all.
        if (!isGlReady.get()) {
            return@runOnGlThread
        }

        val renderer = Obj3DRenderer()
        renderer.createOnGlThread(requireContext())
        renderer.loadModel(model)

        // Obtener item del catálogo
        val tipo = anclaInstalacion.tipo.name.lowercase()
        // The first item whose nombre_pach contains the lowercase type name wins; with no match, a
        // dummy item for that type is used.
        val item = allCatalogoItems.find { it.nombre_pach.contains(tipo, ignoreCase = true) }
            ?: dummyCatalogoItem(anclaInstalacion.tipo)

        placedObjects.add(PlacedObject3DWithRenderer(item, anclaInstalacion.anchor, model, renderer))
    }
}
