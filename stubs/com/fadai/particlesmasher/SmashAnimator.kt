// Stand-in for the outside particle smasher library, which no registry here serves: written from
// its callers in this app, with the members they call.
package com.fadai.particlesmasher

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import kotlin.random.Random

/**
 * Breaks a view's picture into particles that fly apart and fade over the duration, after the
 * start delay; the view is hidden while they do.
 */
class SmashAnimator(private val smasher: ParticleSmasher, private val view: View) {

    companion object {
        const val STYLE_EXPLOSION = 1
        const val STYLE_DROP = 2
        private const val PARTICLE_SIZE = 8
    }

    abstract class OnAnimatorListener {
        open fun onAnimatorStart() {}
        open fun onAnimatorEnd() {}
    }

    private class Particle(val x: Float, val y: Float, val dx: Float, val dy: Float, val color: Int)

    private var style = STYLE_EXPLOSION
    private var duration = 1000L
    private var startDelay = 0L
    private var horizontalMultiple = 3f
    private var verticalMultiple = 3f
    private val listeners = ArrayList<OnAnimatorListener>()
    private val animator = ValueAnimator.ofFloat(0f, 1f)
    private var particles = emptyList<Particle>()
    private val paint = Paint()

    fun setStyle(style: Int) = apply { this.style = style }

    fun setDuration(duration: Long) = apply { this.duration = duration }

    fun setStartDelay(startDelay: Long) = apply { this.startDelay = startDelay }

    fun setHorizontalMultiple(multiple: Float) = apply { horizontalMultiple = multiple }

    fun setVerticalMultiple(multiple: Float) = apply { verticalMultiple = multiple }

    fun addAnimatorListener(listener: OnAnimatorListener) = apply { listeners.add(listener) }

    fun start() {
        val bitmap = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val viewAt = IntArray(2).also { view.getLocationInWindow(it) }
        val smasherAt = IntArray(2).also { smasher.getLocationInWindow(it) }
        val list = ArrayList<Particle>()
        for (px in 0 until bitmap.width step PARTICLE_SIZE) for (py in 0 until bitmap.height step PARTICLE_SIZE) {
            val color = bitmap.getPixel(px, py)
            if (Color.alpha(color) == 0) continue
            val dx = (Random.nextFloat() - 0.5f) * bitmap.width * horizontalMultiple
            val spread = if (style == STYLE_DROP) Random.nextFloat() else Random.nextFloat() - 0.5f
            list.add(Particle((viewAt[0] - smasherAt[0] + px).toFloat(), (viewAt[1] - smasherAt[1] + py).toFloat(),
                dx, spread * bitmap.height * verticalMultiple, color))
        }
        bitmap.recycle()
        particles = list
        animator.duration = duration
        animator.startDelay = startDelay
        animator.addUpdateListener {
            view.visibility = View.INVISIBLE
            smasher.invalidate()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                listeners.forEach { it.onAnimatorStart() }
            }

            override fun onAnimationEnd(animation: Animator) {
                smasher.remove(this@SmashAnimator)
                listeners.forEach { it.onAnimatorEnd() }
            }
        })
        smasher.add(this)
        animator.start()
    }

    internal fun cancel() {
        animator.cancel()
    }

    internal fun draw(canvas: Canvas) {
        if (!animator.isRunning) return
        val progress = animator.animatedValue as Float
        for (p in particles) {
            paint.color = p.color
            paint.alpha = (Color.alpha(p.color) * (1 - progress)).toInt()
            canvas.drawCircle(p.x + p.dx * progress, p.y + p.dy * progress, PARTICLE_SIZE / 2f, paint)
        }
    }
}
