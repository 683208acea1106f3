/*
 * Helpers that centre a view on a point through its x/y, and that build Rects of its frame in
 * parent coordinates or its local bounds.
 */
@file:JvmName("ManualSlideViewKt")

package com.lornetec.motionbox.components

import android.graphics.Rect
import android.view.View

internal fun View.moveViewX(centerX: Float) {
    // For example, width 100 and centerX 250 give x 200.
    x = centerX - (width / 2f)
}

internal fun View.moveViewY(centerY: Float) {
    y = centerY - (height / 2f)
}

internal fun View.getFrame(): Rect {
    val frame = Rect()
    frame.left = x.toInt()
    frame.right = x.toInt() + width
    frame.top = y.toInt()
    frame.bottom = y.toInt() + height
    return frame
}

internal fun View.getBounds(): Rect {
    val bounds = Rect()
    bounds.left = 0
    bounds.right = width
    bounds.top = 0
    bounds.bottom = height
    return bounds
}
