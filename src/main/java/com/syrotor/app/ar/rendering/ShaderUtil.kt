package com.syrotor.app.ar.rendering

import android.opengl.GLES20

/** Utilidad para compilar y linkar shaders OpenGL ES 2.0. */
object ShaderUtil {

    /**
     * Throws a RuntimeException carrying the GL info log if compiling or linking fails. A program
     * that fails to link is deleted with its shaders before the throw, and so is the vertex shader
     * when the fragment shader fails to compile.
     */
    fun createProgram(vertSrc: String, fragSrc: String): Int {
        val vert = compileShader(GLES20.GL_VERTEX_SHADER,   vertSrc)
        val frag = try { compileShader(GLES20.GL_FRAGMENT_SHADER, fragSrc) }
            catch (e: RuntimeException) { GLES20.glDeleteShader(vert); throw e }

        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vert)
        GLES20.glAttachShader(program, frag)
        GLES20.glLinkProgram(program)

        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        // A status of 0 means the link failed.
        if (status[0] == 0) {
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            GLES20.glDeleteShader(vert)
            GLES20.glDeleteShader(frag)
            throw RuntimeException("Program link error: $log")
        }
        return program
    }

    private fun compileShader(type: Int, src: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, src)
        GLES20.glCompileShader(shader)

        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        // A status of 0 means the compile failed. The shader is deleted and the exception names
        // the shader type.
        if (status[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw RuntimeException("Shader compile error (type=$type): $log")
        }
        return shader
    }
}
