/*
 * Passes the available surface points and item straight to showAnchorPointSelector.
 */
package com.syrotor.app.ar

import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.model.RoomSurfacePoint

suspend fun ArDepthFragment.showAnchorSelector(
    availablePoints: List<RoomSurfacePoint>,
    item: CatalogoItem
) {
        showAnchorPointSelector(availablePoints, item)
}
