package com.syrotor.app.ui.ver3d

object Room3dWebViewer {
    fun open(roomJson: String) {
    }
}
