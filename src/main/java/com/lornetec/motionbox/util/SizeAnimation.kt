/*
 * Animation that resizes a view's width or height, from its layout value at construction time to
 * targetSize, by updating the layout params on every frame.
 */
package com.lornetec.motionbox.util

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

class SizeAnimation(
        private val view: View,
        private val targetSize: Int,
        private val type: Type,
        duration: Long
) : Animation() {

    private val fromDimension: Int

    init {
        fromDimension = if (type == Type.WIDTH) view.layoutParams.width else view.layoutParams.height
        setDuration(duration)
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // Linear interpolation: from 100 to 300, an interpolatedTime of 0.5 gives 100 + 200 * 0.5
        // = 200.
        val newDimension = fromDimension + ((targetSize - fromDimension) * interpolatedTime).toInt()
        val layoutParams: ViewGroup.LayoutParams = view.layoutParams
        when (type) {
            Type.WIDTH -> layoutParams.width = newDimension
            Type.HEIGHT -> layoutParams.height = newDimension
        }
        // Reassigning the params and requesting layout makes the new size take effect on this
        // frame.
        view.layoutParams = layoutParams
        view.requestLayout()
    }


    enum class Type {
        WIDTH, HEIGHT
    }
}
