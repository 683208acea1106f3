/*
 * A vertical slider view that maps an integer progress from 0 to maxProgress onto the position of
 * a square thumb drawn over a background track drawable, with progress 0 at the top. Progress
 * arrives from XML attributes in the constructors, from the progress setter or from touches; each
 * path goes through setThumbBounds and invalidate, and the setter and touch paths also notify the
 * single listener. Both drawables' bounds depend on view size and padding, so onSizeChanged
 * recomputes them once layout gives the view a real size.
 */
package com.lornetec.motionbox.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.support.annotation.IntRange
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.lornetec.motionbox.R

class VerticalSeekBar : View {

    /**
     * Called after the setter or a touch has stored the new progress and moved the thumb.
     */
    interface OnProgressChangedListener {
        fun onProgressChanged(view: VerticalSeekBar, progress: Int)
    }

    /**
     * Only one listener is held; setting another replaces it.
     */
    private var progressChangedListener: OnProgressChangedListener? = null

    private var mProgressBackgorundDrawable: Drawable? = null

    var thumb: Drawable? = null
    set (value) {
        field = value
        setThumbBounds()
        invalidate()
    }

    /**
     * Used as the divisor for both thumb placement and touch mapping.
     */
    private var mMaxProgress: Int = 100
    @get:IntRange(from = 0)
    var maxProgress: Int
        get() = mMaxProgress
        set(maxProgress) {
            this.mMaxProgress = maxProgress
            setThumbBounds()
            invalidate()
        }

    /**
     * Track width in pixels; the constructors read it as a dimension with an 8 or 10 pixel
     * default.
     */
    private var mProgressBackgroundWidth: Int = 8

    /**
     * Rebuilt on every ACTION_DOWN from the thumb's current bounds.
     */
    private val touchAllowedArea = RectF()

    private var isJumpEnabled = true

    private var mProgress: Int = 0

    var progress: Int
        @IntRange(from = 0)
        get() = mProgress
        set(progress) {
            // Values above the maximum wrap around: with max 100, 130 becomes 30, while 100 itself
            // is kept.
            if (progress > mMaxProgress)
                mProgress = progress % mMaxProgress
            else
                mProgress = progress

            setThumbBounds()
            progressChangedListener?.onProgressChanged(this, mProgress)
            invalidate()
        }

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Views built in code use the one-argument constructor and skip these attributes, keeping
        // the field defaults.
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.VerticalSeekBar)
        mProgress = styledAttrs.getInt(R.styleable.VerticalSeekBar_progress, 0)
        mMaxProgress = styledAttrs.getInt(R.styleable.VerticalSeekBar_max, 100)
        isJumpEnabled = styledAttrs.getBoolean(R.styleable.VerticalSeekBar_jumpEnabled, true)
        mProgressBackgroundWidth = styledAttrs.getDimensionPixelSize(R.styleable.VerticalSeekBar_progressBackgroundWidth, 8)
        val thumbDrawable = styledAttrs.getDrawable(R.styleable.VerticalSeekBar_thumbDrawable)
        if (thumbDrawable != null)
            // At construction width and height are still 0, so the bounds set here are provisional
            // until onSizeChanged.
            thumb = thumbDrawable

        val progressBackgroundDrawable = styledAttrs.getDrawable(R.styleable.VerticalSeekBar_progressBackgroundDrawable)
        if (progressBackgroundDrawable != null)
            setProgressBackgorundDrawable(progressBackgroundDrawable)

        styledAttrs.recycle()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.VerticalSeekBar)
        mProgress = styledAttrs.getInt(R.styleable.VerticalSeekBar_progress, 0)
        mMaxProgress = styledAttrs.getInt(R.styleable.VerticalSeekBar_max, 100)
        isJumpEnabled = styledAttrs.getBoolean(R.styleable.VerticalSeekBar_jumpEnabled, true)
        mProgressBackgroundWidth = styledAttrs.getDimensionPixelSize(R.styleable.VerticalSeekBar_progressBackgroundWidth, 10)
        val thumbDrawable = styledAttrs.getDrawable(R.styleable.VerticalSeekBar_thumbDrawable)
        if (thumbDrawable != null)
            thumb = thumbDrawable
        val progressBackgroundDrawable = styledAttrs.getDrawable(R.styleable.VerticalSeekBar_progressBackgroundDrawable)
        if (progressBackgroundDrawable != null)
            setProgressBackgorundDrawable(progressBackgroundDrawable)
        styledAttrs.recycle()
    }

    fun setOnProgressChangedListener(listener: OnProgressChangedListener) {
        this.progressChangedListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The track is drawn first so the thumb paints over it.
        mProgressBackgorundDrawable?.draw(canvas)
        thumb?.draw(canvas)
    }

    fun setProgressBackgorundDrawable(drawable: Drawable) {
        mProgressBackgorundDrawable = drawable

        setProgressBackgorundBounds()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        setThumbBounds()
        setProgressBackgorundBounds()
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled slider (WarperView disables them with itself) ignores touches.
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (thumb != null) {
                    // With jumps disabled, a press counts only inside a full-width band reaching
                    // 2dp above and below the thumb.
                    val jumpAllowedRange = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)
                    touchAllowedArea.left = 0f
                    touchAllowedArea.right = width.toFloat()
                    touchAllowedArea.top = thumb!!.bounds.top - jumpAllowedRange
                    touchAllowedArea.bottom = thumb!!.bounds.bottom + jumpAllowedRange

                    if (!isJumpEnabled && !touchAllowedArea.contains(event.x.toInt().toFloat(), event.y.toInt().toFloat()))
                        // Returning false declines the gesture, so the following MOVE events are
                        // not delivered here.
                        return false
                }
                val thumbHeight = thumb?.bounds?.height() ?: 0
                val thumbRadius = thumbHeight * 0.5f
                // Touches map through the thumb's centre: height 200, no padding, thumb 40 gives
                // travel 160 and radius 20, so y 100 yields (100-20)/160 = 0.5, progress 50 of
                // 100; y below 20 clamps to 0 and above 180 to 1.
                val travel = height - paddingTop - paddingBottom - thumbHeight
                val percentage: Float
                if (event.y < paddingTop + thumbRadius)
                    percentage = 0f
                else if (event.y > travel + paddingTop + thumbRadius)
                    percentage = 1f
                else
                    percentage = (event.y - (paddingTop + thumbRadius)) / travel

                // Truncation means progress reaches mMaxProgress only when the touch is clamped at
                // the bottom.
                mProgress = (percentage * mMaxProgress).toInt()

                setThumbBounds()
                progressChangedListener?.onProgressChanged(this, mProgress)
            }

            MotionEvent.ACTION_MOVE -> {
                val thumbHeight = thumb?.bounds?.height() ?: 0
                val thumbRadius = thumbHeight * 0.5f
                val travel = height - paddingTop - paddingBottom - thumbHeight
                val percentage: Float
                if (event.y < paddingTop + thumbRadius)
                    percentage = 0f
                else if (event.y > travel + paddingTop + thumbRadius)
                    percentage = 1f
                else
                    percentage = (event.y - (paddingTop + thumbRadius)) / travel

                mProgress = (percentage * mMaxProgress).toInt()

                setThumbBounds()
                progressChangedListener?.onProgressChanged(this, mProgress)
            }
        }

        // Reached for every action, including UP and CANCEL, which change nothing but still
        // redraw.
        invalidate()

        // Consuming the DOWN event is what keeps MOVE events coming.
        return true
    }

    private fun setThumbBounds() {
        // The thumb is square, sized by the content width
        val thumbSize = width - paddingLeft - paddingRight
        // Free vertical space is split in proportion to progress: height 200, width 40, no
        // padding, progress 25 of 100 gives (160*25)/100 = 40, so the thumb spans 40 to 80.
        val startMargin = ((height - paddingTop - paddingBottom - thumbSize) * mProgress).toFloat() / mMaxProgress + paddingTop

        thumb?.setBounds(paddingLeft, startMargin.toInt(), width - paddingRight, startMargin.toInt() + thumbSize)
    }

    private fun setProgressBackgorundBounds() {
        val contentWidth = width - paddingRight - paddingLeft
        // Centred on the whole view width, not the padded content area.
        val centerX = width * 0.5f

        // The track ends half a thumb inside the vertical padding, so with width 40, height 200
        // and no padding it spans 20 to 180, matching the thumb centre at progress 0 and at max.
        mProgressBackgorundDrawable?.setBounds(
                (centerX - mProgressBackgroundWidth * 0.5f).toInt(),
                (paddingTop + contentWidth * 0.5f).toInt(),
                (centerX + mProgressBackgroundWidth * 0.5f).toInt(),
                (height - (paddingBottom + contentWidth * 0.5f)).toInt()
        )
    }
}
