/*
 * Recreates one saved object from its stored record. It loads the mesh from the catalogue item's
 * model URL, and on the GL thread rebuilds the pose and anchors it in the ARCore session. It then
 * builds a renderer, starts texture loading in the background and adds the object to the
 * fragment's placed-object list.
 */
package com.syrotor.app.ar

import android.util.Log

import androidx.lifecycle.lifecycleScope

import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.syrotor.app.ar.model.PlacedObject3DWithRenderer
import com.syrotor.app.ar.model.PlacedObjectData
import com.syrotor.app.ar.rendering.Obj3DRenderer
import com.syrotor.app.ar.rendering.ObjLoader
import com.syrotor.app.ar.rendering.ObjModel
import com.syrotor.shared.data.model.CatalogoItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Restaura un objeto guardado en la escena AR
 */
fun restoreObject(
    catalogoItem: CatalogoItem,
    fragment: ArDepthFragment,
    data: PlacedObjectData,
    session: Session
) {

    // Called from an IO coroutine, so the mesh load stays off the GL thread. A failed result ends
    // the restore without logging.
    val result: Result<ObjModel> = ObjLoader.loadFromUrl(catalogoItem.fullModelo3D)

    if (result.isSuccess){
        val mesh: ObjModel = result.getOrNull() ?: return
        fragment.runOnGlThread {
            try {
                // Pose takes a translation x, y, z and a rotation quaternion x, y, z, w, in the
                // same order the record stores them.
                val pose = Pose(
                    floatArrayOf(data.positionX, data.positionY, data.positionZ),
                    floatArrayOf(data.rotationX, data.rotationY, data.rotationZ, data.rotationW)
                )

                val anchor = session.createAnchor(pose)

                val renderer = Obj3DRenderer().apply {
                    // createOnGlThread must run before loadModel, and both need the GL context.
                    createOnGlThread(fragment.requireContext())
                    loadModel(mesh)
                }

                // The object is added without waiting for its textures, which loadTextures later
                // posts back to the GL thread.
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    loadTextures(catalogoItem, fragment, renderer)
                }

                val placedObject = PlacedObject3DWithRenderer(
                    catalogoItem,
                    anchor,
                    mesh,
                    renderer,
                    Triple(data.positionX, data.positionY, data.positionZ),
                    floatArrayOf(data.rotationX, data.rotationY, data.rotationZ, data.rotationW)
                )

                // Reached only once the anchor and renderer exist. Any exception above leaves the
                // list unchanged and is only logged.
                fragment.placedObjects.add(placedObject)

            } catch (e: Exception) {
                Log.e("ArDepthFragment", "❌ Error restaurando objeto", e)
            }
        }
    }
}
