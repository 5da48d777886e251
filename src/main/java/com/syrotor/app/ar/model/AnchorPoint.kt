/*
 * Pairs an ARCore anchor with its catalogue anchor type, a stored position and optional wall and
 * object links, and adds a derived id and a detach that swallows errors.
 */
package com.syrotor.app.ar.model

import com.google.ar.core.Anchor
import com.syrotor.shared.data.model.CatalogoItem

data class AnchorPoint(
    val type: CatalogoItem.AnchorType,
    val anchor: Anchor,
    val position: Triple<Float, Float, Float>,
    val isOnWall: Boolean = false,
    val wallSegmentIndex: Int = -1,
    val objectId: String? = null
) {
    /**
     * Built from the type and X/Z only, so points that differ just in height share an id, e.g.
     * x=1.0, z=2.0 gives "<type>_1.0_2.0".
     */
    val id: String get() = "${type.name}_${position.first}_${position.third}"

    fun detach() {
        try {
            // Any exception thrown by the anchor's detach is swallowed, so callers never see it
            // fail.
            anchor.detach()
        } catch (e: Exception) {
        }
    }
}
