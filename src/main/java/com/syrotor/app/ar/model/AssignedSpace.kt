/*
 * Stores a room's assigned region as a polygon of corners with an anchor type, and computes its
 * area from the X and Z coordinates only.
 */
package com.syrotor.app.ar.model

import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.model.Point3D
import kotlin.math.abs

data class AssignedSpace(
    val roomId: String,
    val corners: List<Point3D>,
    val anchorType: CatalogoItem.AnchorType
) {
    // Área del polígono en el plano XZ (fórmula del lazo)
    fun calculateArea(): Float {
        // Fewer than three corners enclose no area.
        if (corners.size < 3) return 0f

        var area = 0f
        for (i in corners.indices) {
            val j = (i + 1) % corners.size
            // j wraps to the first corner; for (0,0),(1,0),(1,1),(0,1) the terms sum to 2, giving
            // area 1.
            area += corners[i].x * corners[j].z - corners[j].x * corners[i].z
        }
        // abs gives the same result whether the corners run clockwise or counter-clockwise.
        return abs(area) / 2f
    }
}
