/*
 * Converts placed objects between the live AR object with its renderer, the PlacedObjectData
 * record and the shared PlacedObject3D model. A live object becomes PlacedObjectData, which can
 * then become PlacedObject3D, and PlacedObject3D maps back to PlacedObjectData field by field.
 * Position prefers the anchor's current pose over the stored absolute position.
 */
package com.syrotor.app.ar.model

import com.google.ar.core.Pose
import com.syrotor.shared.data.model.PlacedObject3D

// ─── Extensiones de conversión ───────────────────────────────────────────────

fun PlacedObject3DWithRenderer.toPlacedObjectData(roomId: String): PlacedObjectData {
    // Reading the pose can throw; null then makes each coordinate fall back to absolutePosition.
    val pose: Pose? = try {
        anchor.pose
    } catch (e: Exception) {
        null
    }

    // The id uses the stored X and Z even when the pose gives newer coordinates; missing
    // quaternion parts default to 0, and W to 1, the identity rotation.
    return PlacedObjectData(
        id = "${catalogoItem.id}_${absolutePosition.first}_${absolutePosition.third}",
        catalogoItemId = catalogoItem.id.toString(),
        roomId = roomId,
        positionX = pose?.tx() ?: absolutePosition.first,
        positionY = pose?.ty() ?: absolutePosition.second,
        positionZ = pose?.tz() ?: absolutePosition.third,
        rotationX = if (absoluteRotation.size > 0) absoluteRotation[0] else 0f,
        rotationY = if (absoluteRotation.size > 1) absoluteRotation[1] else 0f,
        rotationZ = if (absoluteRotation.size > 2) absoluteRotation[2] else 0f,
        rotationW = if (absoluteRotation.size > 3) absoluteRotation[3] else 1f,
        scaleX = absoluteScale.first,
        scaleY = absoluteScale.second,
        scaleZ = absoluteScale.third
    )
}

fun PlacedObjectData.toPlacedObject3D(): PlacedObject3D {
    // A catalogoItemId that is not a number becomes 0, and uploadedAt is set to the current time
    // on each conversion.
    return PlacedObject3D(
        id = id,
        catalogoItemId = catalogoItemId.toIntOrNull() ?: 0,
        roomId = roomId,
        posX = positionX,
        posY = positionY,
        posZ = positionZ,
        rotX = rotationX,
        rotY = rotationY,
        rotZ = rotationZ,
        rotW = rotationW,
        scaleX = scaleX,
        scaleY = scaleY,
        scaleZ = scaleZ,
        uploadedAt = System.currentTimeMillis()
    )
}

fun PlacedObject3D.toPlacedObjectData(): PlacedObjectData {
    // uploadedAt is dropped here, so a round trip through PlacedObjectData gets a fresh timestamp.
    return PlacedObjectData(
        id = id,
        catalogoItemId = catalogoItemId.toString(),
        roomId = roomId,
        positionX = posX,
        positionY = posY,
        positionZ = posZ,
        rotationX = rotX,
        rotationY = rotY,
        rotationZ = rotZ,
        rotationW = rotW,
        scaleX = scaleX,
        scaleY = scaleY,
        scaleZ = scaleZ
    )
}
