/*
 * Draws a decibel dial from World.dbCount, which onDraw reads on every pass, so callers update
 * that shared value and then call refresh() to schedule a redraw. Each draw makes a grey 240°
 * track starting at 150°, then a coloured arc and a needle for the value clamped to 0..120, then
 * the value as text below the centre. One Paint and one RectF are reused and reset on each draw.
 */
package com.lw.resonance.business.weight.sounddisc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * A dial from 0 to 120 dB with a needle and the value of World.dbCount.
 */
class SoundDiscView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    companion object {
        private const val START_ANGLE = 150f
        private const val SWEEP_ANGLE = 240f
        private const val MAX_DB = 120f
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcBounds = RectF()

    /**
     * Redraws the dial with the current World.dbCount.
     */
    fun refresh() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = min(width, height) * 0.4f
        val cx = width / 2f
        val cy = height / 2f
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = radius / 10
        paint.color = Color.LTGRAY
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, paint)
        // The clamp stops values above 120 or below 0 at the dial's ends. For example, 60 dB gives
        // 240 × 60 / 120 = 120° of sweep.
        val sweep = SWEEP_ANGLE * World.dbCount.coerceIn(0f, MAX_DB) / MAX_DB
        // This uses the unclamped value, so the arc turns red above 85 dB and is green otherwise.
        paint.color = if (World.dbCount > 85) Color.RED else Color.rgb(0x2E, 0x7D, 0x32)
        canvas.drawArc(arcBounds, START_ANGLE, sweep, false, paint)
        // Canvas angles run clockwise from the positive x axis and y grows downward, so cos and
        // sin of the arc's end angle put the needle tip there. For example, 60 dB gives 150 + 120
        // = 270°, and sin 270° = -1 points the needle straight up.
        val angle = Math.toRadians((START_ANGLE + sweep).toDouble())
        paint.strokeWidth = radius / 30
        paint.color = Color.DKGRAY
        canvas.drawLine(cx, cy, cx + radius * 0.8f * cos(angle).toFloat(), cy + radius * 0.8f * sin(angle).toFloat(), paint)
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = radius / 3
        canvas.drawText(String.format("%.1f dB", World.dbCount), cx, cy + radius * 0.7f, paint)
    }
}
