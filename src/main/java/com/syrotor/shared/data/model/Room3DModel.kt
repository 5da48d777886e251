/*
 * Describes a room as corner points with a wall height, plus per-surface textures, doors, windows
 * and placed objects. Area and perimeter are derived from the corners. fromArPoints computes them
 * once when building from raw triples, and calculateArea and calculatePerimeter recompute them
 * from the current corners. The texture and assignment methods never mutate the model; they return
 * copies, so callers must keep the returned value. A top-level builder turns typed surface and
 * anchor values into the name strings that RoomSurfacePoint stores.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.Serializable
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * area and perimeter are plain stored values, so copying with new cornerPoints leaves them stale
 * until recalculated.
 */
@Serializable
data class Room3DModel(
    val id: String = generateRoomId(),
    val name: String = "Habitación",
    val cornerPoints: List<Point3D> = emptyList(),
    val wallHeight: Float = 2.5f,
    val area: Float = 0f,
    val perimeter: Float = 0f,
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
    val thumbnail: String? = null,
    // Campos para texturas y objetos
    val doors: List<DoorData> = emptyList(),
    val windows: List<WindowData> = emptyList(),
    val surfacePoints: List<RoomSurfacePoint> = emptyList(), // Texturas por superficie
    val wallTextures: Map<String, String> = emptyMap(), // segmentIndex -> textureAssetKey
    val placedObjects: List<PlacedObject3D> = emptyList(), // Objetos colocados
    val floorTexture: String? = null, // Textura global del suelo
    val wallTextureGlobal: String? = null // Textura global de paredes
) {
    companion object {
        fun fromArPoints(
            points: List<Triple<Float, Float, Float>>,
            name: String,
            wallHeight: Float,
            doors: List<DoorData> = emptyList(),
            windows: List<WindowData> = emptyList()
        ): Room3DModel {
            // There is no size guard here: an empty list gives area 0 and perimeter 0, and a
            // single point pairs with itself, giving 0 for both.
            val corners = points.map { Point3D(it.first, it.second, it.third) }

            // Área del polígono en el plano XZ (fórmula del cordón)
            var areaSum = 0f
            // Only x and z are used, so the area is the floor footprint. For example, corners
            // (0,0), (4,0), (4,3) and (0,3) in XZ give terms 0+12+12+0 = 24, so the area is 12.
            for (i in corners.indices) {
                val current = corners[i]
                val next = corners[(i + 1) % corners.size]
                areaSum += current.x * next.z - next.x * current.z
            }
            // abs makes the result the same whether the corners run clockwise or
            // counter-clockwise.
            val area = abs(areaSum) / 2f

            var perimeter = 0f
            for (i in corners.indices) {
                val current = corners[i]
                // The modulo pairs the last corner with the first, closing the outline.
                val next = corners[(i + 1) % corners.size]
                val dx = next.x - current.x
                val dy = next.y - current.y
                // dy is included, so corners at different heights lengthen the perimeter beyond
                // the floor outline.
                val dz = next.z - current.z
                perimeter += sqrt(dx * dx + dy * dy + dz * dz)
            }

            // id comes from its default, so each call yields a new identifier; createdAt and
            // updatedAt stay 0.
            return Room3DModel(
                name = name,
                cornerPoints = corners,
                wallHeight = wallHeight,
                area = area,
                perimeter = perimeter,
                doors = doors,
                windows = windows
            )
        }
    }

    fun calculateArea(): Float {
        // Fewer than three corners enclose no area, so 0 is returned early.
        if (cornerPoints.size < 3) return 0f
        // Área del polígono en el plano XZ (fórmula del cordón)
        var sum = 0f
        for (i in cornerPoints.indices) {
            val current = cornerPoints[i]
            val next = cornerPoints[(i + 1) % cornerPoints.size]
            sum += current.x * next.z - next.x * current.z
        }
        return abs(sum) / 2f
    }

    fun calculatePerimeter(): Float {
        // With exactly two corners the single edge is counted out and back. For example, (0,0,0)
        // and (3,0,4) give 5 + 5 = 10.
        if (cornerPoints.size < 2) return 0f
        var sum = 0f
        for (i in cornerPoints.indices) {
            val current = cornerPoints[i]
            val next = cornerPoints[(i + 1) % cornerPoints.size]
            val dx = next.x - current.x
            val dy = next.y - current.y
            val dz = next.z - current.z
            sum += sqrt(dx * dx + dy * dy + dz * dz)
        }
        return sum
    }

    fun getCenter(): Point3D {
        if (cornerPoints.isEmpty()) return Point3D(0f, 0f, 0f)
        // The coordinates are summed as Double to limit float rounding. The result is the plain
        // average of the corners, not the area centroid.
        val sumX = cornerPoints.sumOf { it.x.toDouble() }
        val sumY = cornerPoints.sumOf { it.y.toDouble() }
        val sumZ = cornerPoints.sumOf { it.z.toDouble() }
        val count = cornerPoints.size.toDouble()
        return Point3D((sumX / count).toFloat(), (sumY / count).toFloat(), (sumZ / count).toFloat())
    }

    // Métodos para asignar texturas
    fun setWallTexture(segmentIndex: Int, textureKey: String): Room3DModel {
        // Keys are the decimal form of the index; adding a key that is already present replaces
        // that segment's texture.
        val newTextures = wallTextures + (segmentIndex.toString() to textureKey)
        return copy(wallTextures = newTextures)
    }

    fun clearWallTexture(segmentIndex: Int): Room3DModel {
        // Removing an index that has no entry leaves the map's contents unchanged.
        val newTextures = wallTextures - segmentIndex.toString()
        return copy(wallTextures = newTextures)
    }

    fun getWallTexture(segmentIndex: Int): String? {
        return wallTextures[segmentIndex.toString()]
    }

    fun assignPointToObject(surfacePointId: String, objectId: String): Room3DModel {
        // Every point whose id matches gets the new objectId. If none match, the returned copy
        // holds the same points.
        val newSurfacePoints = surfacePoints.map { point ->
            if (point.id == surfacePointId) {
                point.copy(objectId = objectId)
            } else {
                point
            }
        }
        return copy(surfacePoints = newSurfacePoints)
    }
}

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
        // The stored string equals the value's name, so later name-based lookups still match.
        RoomSurfacePoint.SurfaceType.WALL -> "WALL"
        RoomSurfacePoint.SurfaceType.FLOOR -> "FLOOR"
    },
    wallSegmentIndex,
    when (anchorType) {
        CatalogoItem.AnchorType.INODORO -> "INODORO"
        CatalogoItem.AnchorType.DUCHA -> "DUCHA"
        CatalogoItem.AnchorType.BIDET -> "BIDET"
        CatalogoItem.AnchorType.MUEBLE -> "MUEBLE"
        // A missing anchor stays null rather than becoming a string.
        null -> null
    },
    objectId
)
