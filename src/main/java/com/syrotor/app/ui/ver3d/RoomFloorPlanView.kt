/*
 * Draws a top-down floor plan of a room on a Compose Canvas and a strip of summary figures beneath
 * it. Corner points are mapped from their x/z coordinates to pixels, fitted to 75% of the canvas,
 * then zoomed and panned by pinch and drag gestures. Layers are painted in a fixed order (grid,
 * floor fill, walls, door and window openings, edge lengths, placed objects, numbered corners), so
 * each later layer covers the earlier ones. RoomInfoBar shows area, perimeter, wall height and
 * object count in chips, and both composables format decimals through the private fmt extension.
 */
package com.syrotor.app.ui.ver3d

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.syrotor.shared.data.model.PlacedObject3D
import com.syrotor.shared.data.model.Room3DModel

import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

@Composable
fun RoomFloorPlanView(
    room: Room3DModel,
    objects: List<PlacedObject3D> = emptyList(),
    label: String? = null,
    subtitle: String? = null,
    modifier: Modifier = Modifier
) {
    val points = room.cornerPoints
    // Three corners are the minimum for a closed polygon, so with fewer the view shows a
    // placeholder text and draws nothing else.
    if (points.size < 3) {
        Box(modifier.fillMaxSize(), Alignment.Center) {
            Text(
                "Habitación sin puntos",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
            )
        }
        return
    }

    val wallColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f)
    val floorColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
    val objectFill = MaterialTheme.colorScheme.primary.copy(alpha = 0.25f)
    val objectStroke = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f)
    val dimensionColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    val gridColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.04f)
    val accentColor = MaterialTheme.colorScheme.primary
    val doorColor = Color(0xFF4CAF50)
    val windowColor = Color(0xFF2196F3)
    val textMeasurer = rememberTextMeasurer()

    // Zoom factor and pan survive recomposition through remember, and every write from the gesture
    // handler triggers a redraw of the Canvas.
    var scale by remember { mutableStateOf(1f) }
    var panOffset by remember { mutableStateOf(Offset.Zero) }

    Canvas(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .pointerInput(Unit) {
                detectTransformGestures { _, pan, zoom, _ ->
                    scale = (scale * zoom).coerceIn(0.3f, 5f)
                    panOffset += pan
                }
            }
    ) {
        // The bounding box uses only x and z; y is ignored because the plan is viewed from above.
        val minX = points.minOf { it.x }
        val maxX = points.maxOf { it.x }
        val minZ = points.minOf { it.z }
        val maxZ = points.maxOf { it.z }
        val roomW = maxX - minX
        val roomH = maxZ - minZ

        // A room that is nearly flat in either axis would make baseScale divide by almost zero, so
        // the draw block exits without painting anything.
        if (roomW < 0.01f || roomH < 0.01f) return@Canvas

        val fitFraction = 0.75f
        // The axis that needs more shrinking decides the scale. For example, a 1000x800 px canvas
        // and a 4 m x 2 m room give min(750/4, 600/2) = 187.5 px per metre.
        val baseScale = minOf(
            size.width * fitFraction / roomW,
            size.height * fitFraction / roomH
        )
        val finalScale = baseScale * scale

        // The room's bounding-box centre lands on the canvas centre, shifted by the accumulated
        // pan in pixels.
        val offsetX = size.width / 2f + panOffset.x
        val offsetY = size.height / 2f + panOffset.y
        val centerX = (minX + maxX) / 2f
        val centerZ = (minZ + maxZ) / 2f

        // These map metres to pixels. Larger z draws lower on screen, because Canvas y grows
        // downward.
        fun tx(x: Float) = offsetX + (x - centerX) * finalScale
        fun tz(z: Float) = offsetY + (z - centerZ) * finalScale

        // Grid background lines
        val gridStep = 0.5f
        // The grid start snaps toward zero to a 0.5 m multiple and then steps back once, so lines
        // begin at or before the room edge. For example, minX 1.3 gives 1.0 - 0.5 = 0.5, and minX
        // -1.3 gives -1.0 - 0.5 = -1.5.
        val gridMinX = (minX / gridStep).toInt() * gridStep - gridStep
        val gridMinZ = (minZ / gridStep).toInt() * gridStep - gridStep
        val gridMaxX = maxX + gridStep
        val gridMaxZ = maxZ + gridStep
        var gx = gridMinX
        while (gx <= gridMaxX) {
            drawLine(gridColor, Offset(tx(gx), tz(gridMinZ)), Offset(tx(gx), tz(gridMaxZ)), strokeWidth = 1f)
            gx += gridStep
        }
        var gz = gridMinZ
        while (gz <= gridMaxZ) {
            drawLine(gridColor, Offset(tx(gridMinX), tz(gz)), Offset(tx(gridMaxX), tz(gz)), strokeWidth = 1f)
            gz += gridStep
        }

        // Room polygon fill
        val path = Path()
        // The floor polygon follows the corners in list order and closes back to the first point.
        path.moveTo(tx(points[0].x), tz(points[0].z))
        for (i in 1 until points.size) path.lineTo(tx(points[i].x), tz(points[i].z))
        path.close()
        drawPath(path, floorColor)

        // Walls
        val wallThickness = 6f * (scale.coerceIn(0.5f, 2f))
        for (i in points.indices) {
            // The modulo wraps the last wall back to corner 0. A wall's id is its index as a
            // string, and walls whose id is a key in wallTextures are tinted with the accent
            // colour.
            val next = (i + 1) % points.size
            val wallId = i.toString()
            val isTextured = room.wallTextures.containsKey(wallId)
            drawLine(
                if (isTextured) accentColor.copy(alpha = 0.7f) else wallColor,
                Offset(tx(points[i].x), tz(points[i].z)),
                Offset(tx(points[next].x), tz(points[next].z)),
                strokeWidth = wallThickness,
                cap = StrokeCap.Round
            )
        }

        // Doors with arc indicator
        room.doors.forEach { door ->
            val s = Offset(tx(door.point1.x), tz(door.point1.z))
            val e = Offset(tx(door.point2.x), tz(door.point2.z))
            // Gap in wall
            drawLine(Color(0xFFE8F5E9), s, e, strokeWidth = wallThickness + 4f, cap = StrokeCap.Butt)
            // Door opening line
            drawLine(doorColor, s, e, strokeWidth = 3f, cap = StrokeCap.Round)
            // Swing arc indicator
            val arcRadius = sqrt((e.x - s.x).pow(2) + (e.y - s.y).pow(2))
            val arcPath = Path()
            arcPath.addArc(Rect(center = s, radius = arcRadius), 0f, 90f)
            drawPath(
                arcPath,
                doorColor.copy(alpha = 0.2f),
                style = Stroke(width = 2f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 4f)))
            )
            val dc = Offset((s.x + e.x) / 2, (s.y + e.y) / 2)
            // The label uses the model's door.width, not the drawn length; 0.82 becomes "P 82cm",
            // placed 4 px above the midpoint.
            val dl = "P ${(door.width * 100).roundToInt()}cm"
            val dr = textMeasurer.measure(dl, TextStyle(color = doorColor, fontSize = 9.sp, fontWeight = FontWeight.Medium))
            drawText(dr, topLeft = Offset(dc.x - dr.size.width / 2f, dc.y - dr.size.height - 4f))
        }

        // Windows with parallel lines
        room.windows.forEach { window ->
            val s = Offset(tx(window.point1.x), tz(window.point1.z))
            val e = Offset(tx(window.point2.x), tz(window.point2.z))
            drawLine(Color(0xFFE3F2FD), s, e, strokeWidth = wallThickness + 4f, cap = StrokeCap.Butt)
            drawLine(windowColor, s, e, strokeWidth = 2f)
            val offset = 0.05f
            val perpX = (e.y - s.y) * offset
            val perpY = (e.x - s.x) * offset
            drawLine(windowColor.copy(alpha = 0.5f), Offset(s.x + perpX, s.y - perpY), Offset(e.x + perpX, e.y - perpY), strokeWidth = 1.5f)
            drawLine(windowColor.copy(alpha = 0.5f), Offset(s.x - perpX, s.y + perpY), Offset(e.x - perpX, e.y + perpY), strokeWidth = 1.5f)
            val wc = Offset((s.x + e.x) / 2, (s.y + e.y) / 2)
            val wl = "V ${(window.width * 100).roundToInt()}cm"
            val wr = textMeasurer.measure(wl, TextStyle(color = windowColor, fontSize = 9.sp, fontWeight = FontWeight.Medium))
            // Window labels go 4 px below the midpoint, while door labels go above, so the two do
            // not collide.
            drawText(wr, topLeft = Offset(wc.x - wr.size.width / 2f, wc.y + 4f))
        }

        // Dimension labels on edges
        for (i in points.indices) {
            val next = (i + 1) % points.size
            val s = points[i]; val e = points[next]
            val dx = e.x - s.x; val dz = e.z - s.z
            // The length is measured in metres from model coordinates. The normal (-dz, dx),
            // divided by that length, is then scaled to a fixed 18 px offset from the edge's
            // screen midpoint.
            val dist = sqrt(dx * dx + dz * dz)
            val offsetFactor = 18f
            val nx = -dz / dist * offsetFactor
            val nz = dx / dist * offsetFactor
            val mx = (tx(s.x) + tx(e.x)) / 2 + nx
            val mz = (tz(s.z) + tz(e.z)) / 2 + nz

            // Edges of at least 1 m read in metres, so 3.456 gives "3.46 m"; shorter edges read in
            // whole centimetres, so 0.734 gives "73 cm".
            val label = if (dist >= 1f) {
                "${dist.fmt(2)} m"
            } else {
                "${(dist * 100).roundToInt()} cm"
            }
            val tr = textMeasurer.measure(label, TextStyle(color = dimensionColor, fontSize = 10.sp, fontWeight = FontWeight.SemiBold))
            // The white backing box pads the measured text by 4 px horizontally and 2 px
            // vertically on each side.
            drawRoundRect(
                Color.White.copy(alpha = 0.85f),
                topLeft = Offset(mx - tr.size.width / 2f - 4, mz - tr.size.height / 2f - 2),
                size = Size(tr.size.width + 8f, tr.size.height + 4f),
                cornerRadius = CornerRadius(4f)
            )
            drawText(tr, topLeft = Offset(mx - tr.size.width / 2f, mz - tr.size.height / 2f))
        }

        // Placed objects
        objects.forEach { obj ->
            val cx = tx(obj.posX); val cz = tz(obj.posZ)
            // The footprint comes from catalogue width and depth in metres, defaulting to 0.5 m
            // when there is no catalogue item. It is centred on posX/posZ and drawn axis-aligned.
            val w = (obj.catalogoItem?.xAnchura ?: 0.5f) * finalScale
            val h = (obj.catalogoItem?.zProfundidad ?: 0.5f) * finalScale
            drawRoundRect(
                objectFill,
                topLeft = Offset(cx - w / 2, cz - h / 2),
                size = Size(w, h),
                cornerRadius = CornerRadius(4f)
            )
            drawRoundRect(
                objectStroke,
                topLeft = Offset(cx - w / 2, cz - h / 2),
                size = Size(w, h),
                cornerRadius = CornerRadius(4f),
                style = Stroke(width = 2f)
            )
            val nameLabel = obj.catalogoItem?.nombre ?: "Objeto"
            val nr = textMeasurer.measure(nameLabel, TextStyle(color = objectStroke, fontSize = 8.sp, fontWeight = FontWeight.Medium))
            // The name is drawn only when its measured width is less than the rectangle's pixel
            // width, so small objects show no text.
            if (nr.size.width < w) {
                drawText(nr, topLeft = Offset(cx - nr.size.width / 2f, cz - nr.size.height / 2f))
            }
        }

        // Corner dots with numbers
        points.forEachIndexed { i, p ->
            drawCircle(accentColor, radius = 8f, center = Offset(tx(p.x), tz(p.z)))
            drawCircle(Color.White, radius = 5f, center = Offset(tx(p.x), tz(p.z)))
            val num = "${i + 1}"
            val nr = textMeasurer.measure(num, TextStyle(color = accentColor, fontSize = 7.sp, fontWeight = FontWeight.Bold))
            drawText(nr, topLeft = Offset(tx(p.x) - nr.size.width / 2f, tz(p.z) - nr.size.height / 2f))
        }
    }
}

@Composable
fun RoomInfoBar(
    room: Room3DModel,
    label: String?,
    subtitle: String?,
    objectCount: Int,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Area and perimeter come from the room model and show one decimal; wall height shows
            // two.
            InfoChip("Área", "${room.calculateArea().fmt(1)} m²")
            InfoChip("Perímetro", "${room.calculatePerimeter().fmt(1)} m")
            InfoChip("Altura", "${room.wallHeight.fmt(2)} m")
            // The object chip is left out entirely when the count is zero.
            if (objectCount > 0) InfoChip("Objetos", "$objectCount")
        }
    }
}

@Composable
private fun InfoChip(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Each chip stacks the bold value above its dimmed caption.
        Text(value, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        Text(label, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f), style = MaterialTheme.typography.labelSmall)
    }
}

// Rounds to dec decimals and always shows exactly dec digits after the point
private fun Float.fmt(dec: Int): String {
    // The number is rounded at the requested precision first. For 3.456 with dec 2, 345.6 rounds
    // to 346, which divided by 100 gives "3.46".
    val factor = 10f.pow(dec)
    val rounded = ((this * factor).roundToInt() / factor).toString()
    val pointIndex = rounded.indexOf('.')
    // This covers a float string with no decimal point by appending dec zeros.
    if (pointIndex < 0) return rounded + "." + "0".repeat(dec)
    val currentDec = rounded.length - pointIndex - 1
    // Extra digits in the float string are cut off, and missing ones are padded, so 2.5 with dec 2
    // becomes "2.50".
    return if (currentDec >= dec) rounded.substring(0, pointIndex + dec + 1) else rounded + "0".repeat(dec - currentDec)
}
