package com.syrotor.shared.data.model

/**
 * Builds a [RoomSurfacePoint] from typed surface and anchor values, which the point
 * stores as their names.
 */
fun RoomSurfacePoint(
    id: String = generateRoomId(),
    roomId: String = "",
    position: Point3D = Point3D(0f, 0f, 0f),
    surfaceType: RoomSurfacePoint.SurfaceType,
    wallSegmentIndex: Int = -1,
    anchorType: CatalogoItem.AnchorType? = null,
    objectId: String? = null
): RoomSurfacePoint = RoomSurfacePoint(
    id,
    roomId,
    position,
    when (surfaceType) {
        // No else branch, so a new SurfaceType stops compiling until mapped here. Strings must
        // match constant names.
        RoomSurfacePoint.SurfaceType.WALL -> "WALL"
        RoomSurfacePoint.SurfaceType.FLOOR -> "FLOOR"
    },
    wallSegmentIndex,
    when (anchorType) {
        CatalogoItem.AnchorType.INODORO -> "INODORO"
        CatalogoItem.AnchorType.DUCHA -> "DUCHA"
        CatalogoItem.AnchorType.BIDET -> "BIDET"
        CatalogoItem.AnchorType.MUEBLE -> "MUEBLE"
        // A missing anchor type stays null rather than becoming a string.
        null -> null
    },
    objectId
)
