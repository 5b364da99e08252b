// Stand-in for the outside particle smasher library, which no registry here serves: written from
// its callers in this app, with the members they call.
package com.fadai.particlesmasher

import android.app.Activity
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup

/**
 * A transparent overlay on the activity's window that draws the particles of its animations.
 */
class ParticleSmasher(activity: Activity?) : View(activity) {

    private val animators = ArrayList<SmashAnimator>()

    init {
        (activity?.window?.decorView as? ViewGroup)?.addView(
            this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    fun with(view: View): SmashAnimator = SmashAnimator(this, view)

    internal fun add(animator: SmashAnimator) {
        animators.add(animator)
    }

    internal fun remove(animator: SmashAnimator) {
        animators.remove(animator)
        invalidate()
    }

    /**
     * Stops every animation and removes its particles.
     */
    fun clear() {
        ArrayList(animators).forEach { it.cancel() }
        animators.clear()
        invalidate()
    }

    /**
     * Shows a view that an animation hid.
     */
    fun reShowView(view: View?) {
        view?.visibility = View.VISIBLE
    }

    override fun onDraw(canvas: Canvas) {
        animators.forEach { it.draw(canvas) }
    }
}
