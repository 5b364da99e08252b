/*
 * Looks up colors, dimensions, drawables, strings and state list animators through the
 * application's Resources. Each access fetches those Resources again from
 * Application.getInstance().
 */
package com.lw.resonance.util

import android.animation.AnimatorInflater
import android.animation.StateListAnimator
import android.content.res.Resources
import android.graphics.drawable.Drawable
import com.lw.reasonance.Application

object ResourceUtil {

    /**
     * The !! throws NullPointerException if Application.getInstance() returns null, so every
     * lookup here needs the application instance to exist.
     */
    private val resources: Resources
        get() = Application.getInstance()!!.resources


    fun getColor(colorId: Int): Int {
        return resources.getColor(colorId)
    }

    fun getDimen(dimen: Int): Int {
        // The pixel value is truncated toward zero, so 12.7 becomes 12.
        return resources.getDimension(dimen).toInt()
    }

    fun getDrawable(drawableId: Int): Drawable? {
        return resources.getDrawable(drawableId)
    }

    fun getString(stringId: Int): String {
        return resources.getString(stringId)
    }

    fun getString(stringId: Int, vararg formatArgs: Any): String {
        return resources.getString(stringId, *formatArgs)
    }

    fun getDrawableSize(aResID: Int): IntArray {
        val lDrawable = ResourceUtil.getDrawable(aResID)
        // A null drawable is reported as width 0 and height 0 rather than as null.
        return if (lDrawable == null) {
            intArrayOf(0, 0)
        } else {
            intArrayOf(lDrawable.intrinsicWidth, lDrawable.intrinsicHeight)
        }
    }

    fun getStateListAnimator(animId: Int): StateListAnimator = AnimatorInflater.loadStateListAnimator(
        Application.getInstance(), animId
    )
}
