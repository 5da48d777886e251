package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable

/**
 * Types are kept as strings for serialization; any surfaceType other than "WALL" reads as FLOOR,
 * and an unknown anchorTypeName gives a null anchorType.
 */
@Serializable
data class RoomSurfacePoint(
    val id: String = generateRoomId(),
    val roomId: String = "",
    val position: Point3D = Point3D(0f, 0f, 0f),
    val surfaceType: String = "FLOOR",
    val wallSegmentIndex: Int = -1,
    val anchorTypeName: String? = null,
    val objectId: String? = null
) {
    // Propiedades computadas para trabajar con los enums
    val surfaceTypeEnum: SurfaceType
        get() = when (surfaceType) {
            "WALL" -> SurfaceType.WALL
            else -> SurfaceType.FLOOR
        }

    // Propiedad para obtener el AnchorType desde anchorTypeName
    val anchorType: CatalogoItem.AnchorType?
        get() = when (anchorTypeName) {
            "MUEBLE" -> CatalogoItem.AnchorType.MUEBLE
            "INODORO" -> CatalogoItem.AnchorType.INODORO
            "BIDET" -> CatalogoItem.AnchorType.BIDET
            "DUCHA" -> CatalogoItem.AnchorType.DUCHA
            else -> null
        }

    enum class SurfaceType {
        FLOOR,
        WALL
    }

    /**
     * Verifica si este punto está disponible para colocar un objeto
     */
    fun isAvailable(): Boolean {
        // A blank objectId counts as free too, so clearing with "" or null both release the point.
        return objectId.isNullOrEmpty()
    }
}
