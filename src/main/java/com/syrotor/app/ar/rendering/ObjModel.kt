/*
 * Holds a mesh as flat position, normal, texture and index arrays.
 */
package com.syrotor.app.ar.rendering

data class ObjModel(
    val vertices: FloatArray,
    val normals: FloatArray,
    val texCoords: FloatArray,
    val indices: IntArray
)
