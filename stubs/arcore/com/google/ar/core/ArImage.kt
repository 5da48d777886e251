// Stand-in for the camera image of an ARCore frame (the ARCore SDK is not in the build): the
// stand-in device has no camera, so its image is one plain colour, in YUV_420_888 at the size of
// ARCore's CPU camera image.
package com.google.ar.core

import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer

internal class ArImage(private val imageWidth: Int, private val imageHeight: Int, luma: Byte, cb: Byte, cr: Byte) : Image() {
    /** Y at full size; U and V at half width and half height. */
    private val imagePlanes: Array<Plane> = arrayOf(
        ImagePlane(imageWidth, imageHeight, luma),
        ImagePlane(imageWidth / 2, imageHeight / 2, cb),
        ImagePlane(imageWidth / 2, imageHeight / 2, cr)
    )

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = imageWidth
    override fun getHeight() = imageHeight
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes() = imagePlanes
    override fun close() {}

    private class ImagePlane(private val planeWidth: Int, planeHeight: Int, value: Byte) : Plane() {
        private val bytes = ByteBuffer.wrap(ByteArray(planeWidth * planeHeight) { value })
        override fun getRowStride() = planeWidth
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = bytes
    }
}
