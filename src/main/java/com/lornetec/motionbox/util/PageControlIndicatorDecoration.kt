/*
 * Draws page dots into a strip below a RecyclerView's items. getItemOffsets reserves the strip
 * under every item. After the items are drawn, onDrawOver paints one dot per adapter item in a
 * centred row inside that strip. It highlights the first visible position when a
 * LinearLayoutManager reports one.
 */
package com.lornetec.motionbox.util

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Page dots under a one-page-at-a-time carousel: one dot per adapter item, centred at the bottom,
 * the page in view drawn in a stronger colour.
 */
class PageControlIndicatorDecoration : RecyclerView.ItemDecoration() {
    /**
     * Sizes are in dp, converted with the system display density: a 24 dp strip, 8 dp dots and 16
     * dp between dot centres.
     */
    private val density = Resources.getSystem().displayMetrics.density
    private val indicatorHeight = (24 * density).toInt()
    private val dotRadius = 4 * density
    private val dotSpacing = 16 * density
    /**
     * Both paints use the same grey; only the alpha differs, 0x44 for other pages and opaque for
     * the page in view.
     */
    private val inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0x44, 0x55, 0x55, 0x55) }
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0xFF, 0x55, 0x55, 0x55) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Each item leaves the strip free below itself, so the dots drawn at the parent's bottom
        // edge sit over empty space.
        outRect.bottom = indicatorHeight
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val itemCount = parent.adapter?.itemCount ?: 0
        if (itemCount == 0) return

        // Centres the row. With 3 items and 16 dp spacing the row spans 32 dp, so the first dot
        // sits 16 dp left of the middle.
        val startX = (parent.width - dotSpacing * (itemCount - 1)) / 2f
        val y = parent.height - indicatorHeight / 2f
        // Any other layout manager, or no visible item, gives NO_POSITION, which matches no index,
        // so every dot is drawn inactive.
        val activePosition = (parent.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                ?: RecyclerView.NO_POSITION

        for (i in 0 until itemCount) {
            c.drawCircle(startX + i * dotSpacing, y, dotRadius, if (i == activePosition) activePaint else inactivePaint)
        }
    }
}
