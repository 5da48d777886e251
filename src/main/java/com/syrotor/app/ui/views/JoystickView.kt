package com.syrotor.app.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot
import kotlin.math.min

/**
 * Joystick circular: al arrastrar el mando informa de la dirección (x, y), cada una entre -1 y 1
 * (x positiva a la derecha, y positiva hacia abajo); al soltarlo vuelve al centro e informa (0, 0).
 */
class JoystickView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var onMove: ((x: Float, y: Float) -> Unit)? = null

    private var knobX = 0f
    private var knobY = 0f
    private val basePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x55FFFFFF }
    private val knobPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFE67E22.toInt() }

    override fun onDraw(canvas: Canvas) {
        val r = min(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, r, basePaint)
        canvas.drawCircle(width / 2f + knobX * r * 2f / 3f, height / 2f + knobY * r * 2f / 3f, r / 3f, knobPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val r = min(width, height) / 2f
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                var x = (event.x - width / 2f) / r
                var y = (event.y - height / 2f) / r
                // Fuera del círculo se queda en el borde
                val len = hypot(x, y)
                if (len > 1f) { x /= len; y /= len }
                knobX = x
                knobY = y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                knobX = 0f
                knobY = 0f
            }
            else -> return false
        }
        invalidate()
        onMove?.invoke(knobX, knobY)
        return true
    }
}
