/*
 * A touch joystick that moves a thumb image under the finger and streams the finger position to
 * the device over Bluetooth while it is held. Pressing on the thumb stores the position, scaled to
 * [-1,+1], in xCoord/yCoord and starts a Handler task that sends those fields every 200 ms. Each
 * move rewrites the fields, so the task's next run sends the new position. Releasing or cancelling
 * stops the task, sends zero and animates the thumb back to the centre. The layout attribute and
 * the device mode from EdelStateManager decide which axes and labels are shown.
 */
package com.lornetec.motionbox.components

import android.content.Context
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator

import com.lornetec.motionbox.EdelStateManager
import com.lornetec.motionbox.R
import com.lornetec.motionbox.bluetooth.EdelBluetoothManager
import com.lornetec.motionbox.bluetooth.EdelCommand
import com.lornetec.motionbox.lib.PanBoxGeneralStatus
import com.lornetec.motionbox.lib.PanBoxMode

class ManualSlideView : ConstraintLayout {

    /**
     * Order matters because the layout attribute's integer indexes values(): 0 selects D2 and 1
     * selects D1.
     */
    private enum class Dimension {
        D2,
        D1
    }

    /**
     * Stays D2 when the attribute is absent or out of range.
     */
    private var dimension: Dimension = Dimension.D2
    /**
     * Written by the touch handler and read by the repeating runnable; holds the last in-bounds
     * position in [-1,+1], or 0 after release.
     */
    private var xCoord: Float = 0.0f
    private var yCoord: Float = 0.0f
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the runnable runs on
     * the UI thread alongside onTouchEvent and shares the coordinate fields without locking.
     */
    private val manualSlideHandler = Handler()

    /**
     * Without attributes the dimension stays D2.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_manual_slide, this)
        initializeType()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        View.inflate(context, R.layout.component_manual_slide, this)

        val attr = context.obtainStyledAttributes(attrs, R.styleable.ManualSlideView)

        try {
            val i = attr.getInt(R.styleable.ManualSlideView_slideDimension, 0)
            // An out-of-range value, such as 5, is ignored and the default D2 is kept.
            if (i >= 0 && i < Dimension.values().size) {
                dimension = Dimension.values()[i]
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            attr.recycle()
        }
        initializeType()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        View.inflate(context, R.layout.component_manual_slide, this)

        val attr = context.obtainStyledAttributes(attrs, R.styleable.ManualSlideView)

        try {
            val i = attr.getInt(R.styleable.ManualSlideView_slideDimension, 0)
            if (i >= 0 && i < Dimension.values().size) {
                dimension = Dimension.values()[i]
            }
        } finally {
            attr.recycle()
        }

        initializeType()
    }


    /**
     * Must run after inflation and after dimension is set, because it looks up the inflated
     * children. D1 hides the vertical arrows, all four labels and the centre image, and swaps in a
     * thumb drawable. The current device status, if any, is then applied.
     */
    fun initializeType() {

        if (dimension == Dimension.D1) {
            findViewById<AppCompatImageView>(R.id.manual_slide_bottom_arrow).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.manual_slide_bottom_text).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.manual_slide_top_arrow).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.manual_slide_top_text).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.manual_slide_left_text).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.manual_slide_right_text).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.manual_slide_midxy_image).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.manual_slide_thumb).setImageResource(R.drawable.manual_slide_controller_w_arrows)
        }

        EdelStateManager.panBoxStatus?.let {
            updateView(it)
        }
    }

    /**
     * Returning false on ACTION_DOWN declines the gesture, so this view gets no MOVE or UP events
     * for it. A press that misses the thumb therefore does nothing.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        event.let {
            when (event.getAction()) {
                MotionEvent.ACTION_DOWN -> {
                    // The thumb's x/y rectangle is compared with the event's coordinates, which
                    // are relative to this view.
                    val frame = findViewById<AppCompatImageView>(R.id.manual_slide_thumb).getFrame()

                    if (frame.contains(it.getX().toInt(), it.getY().toInt())) {

                        val (x, y) = getCoordinates(it)

                        xCoord = x
                        yCoord = y

                        // The runnable reads the fields, not the local x and y, so later moves
                        // change what it sends. It reposts itself until removeCallbacksAndMessages
                        // clears it.
                        val runnableCode = object : Runnable {
                            override fun run() {

                                sendValues(xCoord, yCoord)

                                manualSlideHandler.postDelayed(this, 200)
                            }
                        }
                        // The first send comes after 10 ms, and the rest follow every 200 ms.
                        manualSlideHandler.postDelayed(runnableCode, 10)

                        findViewById<AppCompatImageView>(R.id.manual_slide_thumb).moveViewX(it.getX())

                        // In D1 the thumb follows only the horizontal position, though y is still
                        // computed and stored.
                        if (dimension == Dimension.D2) {
                            findViewById<AppCompatImageView>(R.id.manual_slide_thumb).moveViewY(it.getY())
                        }

                    } else {
                        return false
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // A move outside the view is rejected and leaves the fields unchanged. The
                    // running task keeps sending the last in-bounds position until UP or CANCEL.
                    val bounds = getBounds()
                    if (bounds.contains(it.getX().toInt(), it.getY().toInt())) {

                        val (x, y) = getCoordinates(it)

                        xCoord = x
                        yCoord = y

                        findViewById<AppCompatImageView>(R.id.manual_slide_thumb).moveViewX(it.getX())

                        if (dimension == Dimension.D2) {
                            findViewById<AppCompatImageView>(R.id.manual_slide_thumb).moveViewY(it.getY())
                        }
                    } else {
                        return false
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Reset before the final send, so the device receives 0 as the stop value.
                    xCoord = 0.0f
                    yCoord = 0.0f

                    // A null token removes every pending callback on this handler, including the
                    // repeating runnable.
                    manualSlideHandler.removeCallbacksAndMessages(null)

                    sendValues(xCoord, yCoord)

                    // moveViewX/Y set x and y, which the framework stores as translation from the
                    // layout position, so animating translation to 0 returns the thumb to where
                    // the layout placed it.
                    val animator = findViewById<AppCompatImageView>(R.id.manual_slide_thumb).animate()
                    animator.duration = 200L
                    animator.interpolator = AccelerateInterpolator()
                    animator
                            .translationX(0.0f)
                            .translationY(0.0f)
                }

                // Handled exactly like ACTION_UP, so an interrupted gesture also stops the device
                // and recentres the thumb.
                MotionEvent.ACTION_CANCEL -> {
                    xCoord = 0.0f
                    yCoord = 0.0f

                    manualSlideHandler.removeCallbacksAndMessages(null)

                    sendValues(xCoord, yCoord)

                    val animator = findViewById<AppCompatImageView>(R.id.manual_slide_thumb).animate()
                    animator.duration = 200L
                    animator.interpolator = AccelerateInterpolator()
                    animator
                            .translationX(0.0f)
                            .translationY(0.0f)
                }
            }
        }
        return true
    }

    /**
     * For example, with width 400 and getX 300, x is 0.75 and xCoord is 0.5. The result is not
     * clamped.
     */
    private fun getCoordinates(event: MotionEvent): Pair<Float, Float> {
        val x: Float = event.getX() / getWidth()
        val y: Float = event.getY() / getHeight()

        /*
            Map each point in the range [0,1] to the corresponding one in the range [-1,+1].
            This can be done by calculating p'=2p-1. It works for both dimensions:
          1) x=0 (left border) -> x'=-1 (left border)
          2) x=0.5 (middle) -> x'=0 (middle)
          3) x=1 (right border) -> x'=1 (right border)
         */

        val xCoord = x * 2f - 1f
        val yCoord = y * 2f - 1f

        return Pair(xCoord, yCoord)
    }

    /**
     * Picks the axis for the current mode. Slide, Skater, Pan and the slave modes use x, Tilt uses
     * y, and Pan_Tilt sends both. Any other mode, or a null status, sends nothing.
     */
    private fun sendValues(xCoord: Float, yCoord: Float) {
        EdelStateManager.panBoxStatus?.let {
            when (it.mode) {
                PanBoxMode.PanBoxMode_MotionBox_Slide -> {
                    EdelBluetoothManager.addCommand(EdelCommand.manualSlideUpdateSlide(xCoord), true)
                }
                PanBoxMode.PanBoxMode_MotionBox_Skater -> {
                    EdelBluetoothManager.addCommand(EdelCommand.manualSlideUpdateSlide(xCoord), true)
                }
                PanBoxMode.PanBoxMode_MotionBox_MotionBox_Pan_Tilt -> {
                    EdelBluetoothManager.addCommand(EdelCommand.manualSlideUpdatePanTilt(xCoord, yCoord), true)
                }
                PanBoxMode.PanBoxMode_MotionBox_Pan -> {
                    EdelBluetoothManager.addCommand(EdelCommand.manualSlideUpdatePan(xCoord), true)
                }
                PanBoxMode.PanBoxMode_MotionBox_Tilt -> {
                    EdelBluetoothManager.addCommand(EdelCommand.manualSlideUpdateTilt(yCoord), true)
                }
                PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Pan_Slide, PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide, PanBoxMode.PanBoxMode_MotionBox_SlideModule_Pan_Slide, PanBoxMode.PanBoxMode_MotionBox_SlideModule_Tilt_Slide -> {
                    EdelBluetoothManager.addCommand(EdelCommand.manualSlideUpdateSlave(xCoord), true)
                }
            }
        }
    }

    /**
     * Only ever hides views and never makes them visible again, so labels hidden for one mode stay
     * hidden after a mode change.
     */
    fun updateView(status: PanBoxGeneralStatus) {
        when (status.mode) {
            PanBoxMode.PanBoxMode_MotionBox_Pan, PanBoxMode.PanBoxMode_MotionBox_Skater, PanBoxMode.PanBoxMode_MotionBox_Slide,
            PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Pan_Slide, PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide,
            PanBoxMode.PanBoxMode_MotionBox_SlideModule_Pan_Slide, PanBoxMode.PanBoxMode_MotionBox_SlideModule_Tilt_Slide -> {
                findViewById<AppCompatTextView>(R.id.manual_slide_top_text)?.visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.manual_slide_top_arrow)?.visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.manual_slide_bottom_text)?.visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.manual_slide_bottom_arrow)?.visibility = View.GONE

                // Skater keeps the side labels but renames them. The SliderONEPro and SlideModule
                // modes hide them entirely.
                if (status.mode == PanBoxMode.PanBoxMode_MotionBox_Skater) {
                    findViewById<AppCompatTextView>(R.id.manual_slide_left_text)?.text = "SLIDE\nLEFT"
                    findViewById<AppCompatTextView>(R.id.manual_slide_right_text)?.text = "SLIDE\nRIGHT"
                } else if (status.mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Pan_Slide || status.mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide ||
                        status.mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Pan_Slide || status.mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Tilt_Slide) {
                    findViewById<AppCompatTextView>(R.id.manual_slide_left_text)?.visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.manual_slide_right_text)?.visibility = View.GONE
                }
            }

            // Tilt hides the horizontal arrows and labels and leaves the vertical ones.
            PanBoxMode.PanBoxMode_MotionBox_Tilt -> {
                findViewById<AppCompatImageView>(R.id.manual_slide_left_arrow)?.visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.manual_slide_left_text)?.visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.manual_slide_right_arrow)?.visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.manual_slide_right_text)?.visibility = View.GONE
            }
        }
    }
}
