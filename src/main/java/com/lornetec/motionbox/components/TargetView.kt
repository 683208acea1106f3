/*
 * Builds a compound view that drives a pan or tilt head through a target-learning flow, turning
 * button input into commands queued on EdelBluetoothManager. Holding any of the four arrow buttons
 * starts a repeating runnable on the shared turnHandler that queues a turn command every 200 ms;
 * releasing or cancelling the touch empties that handler and queues a stop. Click buttons queue
 * the learn-first, learn-second and clear-target commands; learn-first is sent only when
 * EdelStateManager.panBoxStatus reports both points set. updateView is called from outside with
 * the current mode and learn state: it shows one of four pages and switches the icons and
 * two-colour labels between pan and tilt wording.
 */
package com.lornetec.motionbox.components

import android.content.Context
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.lornetec.motionbox.EdelStateManager
import com.lornetec.motionbox.R
import com.lornetec.motionbox.bluetooth.EdelBluetoothManager
import com.lornetec.motionbox.bluetooth.EdelCommand
import com.lornetec.motionbox.lib.PanBoxMode
import com.lornetec.motionbox.lib.TargetLearnState

/**
 * Each of the three constructors inflates the same layout and wires the same listeners and
 * animation, so a change to that wiring has to be made in all three bodies.
 */
class TargetView : ConstraintLayout {

    /**
     * Used when the view is created from code rather than from XML.
     */
    constructor(context: Context) : super(context) {
        // Because the view itself is passed as root, the layout's children are attached to this
        // view, and the returned view is the root. Lookups through view and through findViewById
        // therefore reach the same children.
        val view = View.inflate(context, R.layout.component_target_view, this)
        // A single listener is shared by all four arrow buttons; it tells them apart at run time
        // by comparing the touched view's id.
        val onTouchListener : OnTouchListener = object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The posted runnable runs its first tick on the handler's next pass,
                        // without waiting for the delay, and then reschedules itself. A single
                        // press therefore sends at least one turn command even if it is released
                        // almost at once.
                        turnHandler.post(object:Runnable{
                            override fun run() {
                                // The touched view's id is checked against the buttons on each
                                // tick. Both clockwise buttons, idle and step 2, map to turnCW,
                                // and both counter-clockwise buttons map to turnCCW. A view
                                // matching neither sends nothing, but the runnable still keeps
                                // rescheduling itself.
                                if(v!!.id==findViewById<ImageButton>(R.id.idle_pan_cw_button).id  ||  v.id==findViewById<ImageButton>(R.id.step_2_pan_cw_button).id ) {
                                    EdelBluetoothManager.addCommand(EdelCommand.turnCW(),true)
                                }else if (v.id==findViewById<ImageButton>(R.id.idle_pan_ccw_button).id  ||  v.id==findViewById<ImageButton>(R.id.step_2_pan_ccw_button).id ){
                                    EdelBluetoothManager.addCommand(EdelCommand.turnCCW(),true)
                                }
                                // With this 200 ms period, holding a button for one second gives
                                // about six turn commands: one at once and then one roughly every
                                // 200 ms.
                                turnHandler.postDelayed(this, 200)
                            }
                        })
                        // Consuming ACTION_DOWN is what makes Android deliver the later ACTION_UP
                        // or ACTION_CANCEL for this gesture, and those events are what stop the
                        // repeating runnable.
                        return true;
                    }
                    MotionEvent.ACTION_UP -> {
                        // Passing null removes every pending callback on turnHandler, so the
                        // repeat stops whichever arrow button started it.
                        turnHandler.removeCallbacksAndMessages(null)
                        // The stop is queued only after the repeat has been removed, so this
                        // handler queues no further turn command after it.
                        EdelBluetoothManager.addCommand(EdelCommand.stopTurn(),true)
                        return true;
                    }

                    // A cancelled gesture, for example one taken over by a parent view, gets the
                    // same teardown as a release. Without it the runnable would keep queueing turn
                    // commands with no finger down.
                    MotionEvent.ACTION_CANCEL -> {
                        turnHandler.removeCallbacksAndMessages(null)
                        EdelBluetoothManager.addCommand(EdelCommand.stopTurn(),true)
                        return true;
                    }
                }
                // Other actions, such as ACTION_MOVE, and a null event (whose action is then null)
                // are consumed without any effect.
                return true
            }
        }
        view.findViewById<ImageButton>(R.id.idle_pan_cw_button).setOnTouchListener(onTouchListener)
        view.findViewById<ImageButton>(R.id.idle_pan_ccw_button).setOnTouchListener(onTouchListener)
        view.findViewById<ImageButton>(R.id.step_2_pan_cw_button).setOnTouchListener(onTouchListener)
        view.findViewById<ImageButton>(R.id.step_2_pan_ccw_button).setOnTouchListener(onTouchListener)

        // Starts target learning, but only once both end points are known.
        view.findViewById<Button>(R.id.set_autopan_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // The status is read once per click. If it is null, the click does nothing and no
                // toast is shown.
                var status = EdelStateManager.panBoxStatus
                if(status!= null ) {
                    // Both flags must equal 1 as a Short. Any other value, such as 0 for an unset
                    // point, shows the toast and sends nothing.
                    if (status.isPointA_set == 1.toShort() && status.isPointB_set == 1.toShort()) {
                        EdelBluetoothManager.addCommand(EdelCommand.learnFirstPos(), false)
                    } else {
                        Toast.makeText(getContext(), "Please set A and B points", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        // Unlike the start button, this queues learnSecondPos without checking any status first.
        view.findViewById<Button>(R.id.step_2_done_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                EdelBluetoothManager.addCommand(EdelCommand.learnSecondPos(), false)
            }
        })
        // The clear button and the cancel text below both queue the same clearTarget command.
        view.findViewById<Button>(R.id.clear_target_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                EdelBluetoothManager.addCommand(EdelCommand.clearTarget(), false)
            }
        })
        view.findViewById<TextView>(R.id.target_view_cancel_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                EdelBluetoothManager.addCommand(EdelCommand.clearTarget(), false)
            }
        })

        //set rotation animation on the image
        var rotate = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                                     0.5f);
        // Together with the centre pivot (0.5 of its own width and height), this makes the image
        // spin once around its middle every 2000 ms at constant speed.
        rotate.duration = 2000;
        rotate.interpolator = LinearInterpolator()
        // The spin repeats without end from construction onward, whichever page is visible;
        // nothing in this class stops it.
        rotate.repeatCount = Animation.INFINITE;
        // The animation is started on the locating image only in this constructor body, so it runs
        // as soon as the view is built.
        findViewById<ImageView>(R.id.locating_image).startAnimation(rotate)
    }

    /**
     * Used when the view is inflated from an XML layout; the body matches the code-only
     * constructor line for line.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = View.inflate(context, R.layout.component_target_view, this)
        val onTouchListener : OnTouchListener = object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Each ACTION_DOWN posts a new runnable. If a second down arrives before
                        // an up, two self-rescheduling runnables run at once until the next
                        // release clears both.
                        turnHandler.post(object:Runnable{
                            override fun run() {
                                if(v!!.id==findViewById<ImageButton>(R.id.idle_pan_cw_button).id  ||  v.id==findViewById<ImageButton>(R.id.step_2_pan_cw_button).id ) {
                                    EdelBluetoothManager.addCommand(EdelCommand.turnCW(),true)
                                }else if (v.id==findViewById<ImageButton>(R.id.idle_pan_ccw_button).id  ||  v.id==findViewById<ImageButton>(R.id.step_2_pan_ccw_button).id ){
                                    EdelBluetoothManager.addCommand(EdelCommand.turnCCW(),true)
                                }
                                turnHandler.postDelayed(this, 200)
                            }
                        })
                        return true;
                    }
                    MotionEvent.ACTION_UP -> {
                        // Because the handler is shared, releasing one arrow also stops a repeat
                        // that another arrow started.
                        turnHandler.removeCallbacksAndMessages(null)
                        EdelBluetoothManager.addCommand(EdelCommand.stopTurn(),true)
                        return true;
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        turnHandler.removeCallbacksAndMessages(null)
                        EdelBluetoothManager.addCommand(EdelCommand.stopTurn(),true)
                        return true;
                    }
                }
                return true
            }
        }
        view.findViewById<ImageButton>(R.id.idle_pan_cw_button).setOnTouchListener(onTouchListener)
        view.findViewById<ImageButton>(R.id.idle_pan_ccw_button).setOnTouchListener(onTouchListener)
        view.findViewById<ImageButton>(R.id.step_2_pan_cw_button).setOnTouchListener(onTouchListener)
        view.findViewById<ImageButton>(R.id.step_2_pan_ccw_button).setOnTouchListener(onTouchListener)

        view.findViewById<Button>(R.id.set_autopan_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                var status = EdelStateManager.panBoxStatus
                if(status!= null ) {
                    // Setting only one of the two points fails this check in the same way as
                    // setting neither.
                    if (status.isPointA_set == 1.toShort() && status.isPointB_set == 1.toShort()) {
                        EdelBluetoothManager.addCommand(EdelCommand.learnFirstPos(), false)
                    } else {
                        Toast.makeText(getContext(), "Please set A and B points", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        view.findViewById<Button>(R.id.step_2_done_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                EdelBluetoothManager.addCommand(EdelCommand.learnSecondPos(), false)
            }
        })
        view.findViewById<Button>(R.id.clear_target_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                EdelBluetoothManager.addCommand(EdelCommand.clearTarget(), false)
            }
        })
        view.findViewById<TextView>(R.id.target_view_cancel_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                EdelBluetoothManager.addCommand(EdelCommand.clearTarget(), false)
            }
        })

        //set rotation animation on the image
        var rotate = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                                     0.5f);
        rotate.duration = 2000;
        rotate.interpolator = LinearInterpolator()
        rotate.repeatCount = Animation.INFINITE;
        findViewById<ImageView>(R.id.locating_image).startAnimation(rotate)
    }

    /**
     * Used when a default style attribute is supplied; the body repeats the other two
     * constructors.
     */
    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        val view = View.inflate(context, R.layout.component_target_view, this)
        val onTouchListener : OnTouchListener = object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        turnHandler.post(object:Runnable{
                            override fun run() {
                                if(v!!.id==findViewById<ImageButton>(R.id.idle_pan_cw_button).id  ||  v.id==findViewById<ImageButton>(R.id.step_2_pan_cw_button).id ) {
                                    EdelBluetoothManager.addCommand(EdelCommand.turnCW(),true)
                                }else if (v.id==findViewById<ImageButton>(R.id.idle_pan_ccw_button).id  ||  v.id==findViewById<ImageButton>(R.id.step_2_pan_ccw_button).id ){
                                    EdelBluetoothManager.addCommand(EdelCommand.turnCCW(),true)
                                }
                                // The runnable rebinds itself with this, so the same object is
                                // posted on every tick until the handler is cleared.
                                turnHandler.postDelayed(this, 200)
                            }
                        })
                        return true;
                    }
                    MotionEvent.ACTION_UP -> {
                        turnHandler.removeCallbacksAndMessages(null)
                        EdelBluetoothManager.addCommand(EdelCommand.stopTurn(),true)
                        return true;
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        turnHandler.removeCallbacksAndMessages(null)
                        EdelBluetoothManager.addCommand(EdelCommand.stopTurn(),true)
                        return true;
                    }
                }
                return true
            }
        }
        view.findViewById<ImageButton>(R.id.idle_pan_cw_button).setOnTouchListener(onTouchListener)
        view.findViewById<ImageButton>(R.id.idle_pan_ccw_button).setOnTouchListener(onTouchListener)
        view.findViewById<ImageButton>(R.id.step_2_pan_cw_button).setOnTouchListener(onTouchListener)
        view.findViewById<ImageButton>(R.id.step_2_pan_ccw_button).setOnTouchListener(onTouchListener)

        view.findViewById<Button>(R.id.set_autopan_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                var status = EdelStateManager.panBoxStatus
                if(status!= null ) {
                    if (status.isPointA_set == 1.toShort() && status.isPointB_set == 1.toShort()) {
                        // This is the only path that sends learnFirstPos; it depends on
                        // panBoxStatus having been filled in by EdelStateManager beforehand.
                        EdelBluetoothManager.addCommand(EdelCommand.learnFirstPos(), false)
                    } else {
                        Toast.makeText(getContext(), "Please set A and B points", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        view.findViewById<Button>(R.id.step_2_done_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                EdelBluetoothManager.addCommand(EdelCommand.learnSecondPos(), false)
            }
        })
        view.findViewById<Button>(R.id.clear_target_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                EdelBluetoothManager.addCommand(EdelCommand.clearTarget(), false)
            }
        })
        view.findViewById<TextView>(R.id.target_view_cancel_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                EdelBluetoothManager.addCommand(EdelCommand.clearTarget(), false)
            }
        })

        //set rotation animation on the image
        var rotate = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                                     0.5f);
        rotate.duration = 2000;
        rotate.interpolator = LinearInterpolator()
        rotate.repeatCount = Animation.INFINITE;
        findViewById<ImageView>(R.id.locating_image).startAnimation(rotate)
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the view. In Kotlin this initializer runs after the super call and before each
     * constructor body.
     */
    val turnHandler : Handler = Handler()

    /**
     * Only visibility, icons and labels change here; the click and touch listeners stay the same
     * in every mode and state.
     */
    fun updateView(mode: PanBoxMode, targetState: TargetLearnState) {
        // Exactly one of the four pages is made visible for each known learn state. A state
        // outside these four leaves visibility as it was, but the icons and labels below are still
        // updated.
        if (targetState == TargetLearnState.TargetLearnState_TargetLearning_None) {
            // The safe calls mean a layout without one of these ids is skipped rather than raising
            // an exception.
            findViewById<ConstraintLayout>(R.id.target_idle_page)?.apply{
                visibility = View.VISIBLE
            }
            findViewById<ConstraintLayout>(R.id.step_1_page)?.apply{
                visibility = View.GONE
            }
            findViewById<ConstraintLayout>(R.id.step_2_page)?.apply{
                visibility = View.GONE
            }
            findViewById<ConstraintLayout>(R.id.target_locked_page)?.apply{
                visibility = View.GONE
            }
            // Cancel is hidden only while idle and shown in the step 1, step 2 and learned states.
            findViewById<TextView>(R.id.target_view_cancel_button)?.apply{
                visibility = View.GONE
            }
        } else if (targetState == TargetLearnState.TargetLearnState_TargetLearning_Step1) {
            findViewById<ConstraintLayout>(R.id.target_idle_page)?.apply{
                visibility = View.GONE
            }
            findViewById<ConstraintLayout>(R.id.step_1_page)?.apply{
                visibility = View.VISIBLE
            }
            findViewById<ConstraintLayout>(R.id.step_2_page)?.apply{
                visibility = View.GONE
            }
            findViewById<ConstraintLayout>(R.id.target_locked_page)?.apply{
                visibility = View.GONE
            }
            findViewById<TextView>(R.id.target_view_cancel_button)?.apply{
                visibility = View.VISIBLE
            }
        } else if (targetState == TargetLearnState.TargetLearnState_TargetLearning_Step2) {
            findViewById<ConstraintLayout>(R.id.target_idle_page)?.apply{
                visibility = View.GONE
            }
            findViewById<ConstraintLayout>(R.id.step_1_page)?.apply{
                visibility = View.GONE
            }
            findViewById<ConstraintLayout>(R.id.step_2_page)?.apply{
                visibility = View.VISIBLE
            }
            findViewById<ConstraintLayout>(R.id.target_locked_page)?.apply{
                visibility = View.GONE
            }
            findViewById<TextView>(R.id.target_view_cancel_button)?.apply{
                visibility = View.VISIBLE
            }
        } else if (targetState == TargetLearnState.TargetLearnState_TargetLearning_Learned) {
            findViewById<ConstraintLayout>(R.id.target_idle_page)?.apply{
                visibility = View.GONE
            }
            findViewById<ConstraintLayout>(R.id.step_1_page)?.apply{
                visibility = View.GONE
            }
            findViewById<ConstraintLayout>(R.id.step_2_page)?.apply{
                visibility = View.GONE
            }
            findViewById<ConstraintLayout>(R.id.target_locked_page)?.apply{
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.target_view_cancel_button)?.apply{
                visibility = View.VISIBLE
            }
        }


        // Only these two slide-module tilt modes get the up and down icons and the AUTOTILT
        // wording; every other mode falls through to the pan icons and AUTOPAN labels.
        if (mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Tilt_Slide || mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide) {
            findViewById<ImageButton>(R.id.idle_pan_ccw_button)?.apply{
                setImageResource(R.drawable.t_lt_up)
            }
            findViewById<ImageButton>(R.id.idle_pan_cw_button)?.apply{
                setImageResource(R.drawable.tilt_down)
            }
            findViewById<ImageButton>(R.id.step_2_pan_ccw_button)?.apply{
                setImageResource(R.drawable.t_lt_up)
            }
            findViewById<ImageButton>(R.id.step_2_pan_cw_button)?.apply{
                setImageResource(R.drawable.tilt_down)
            }
            // One builder is reused for both labels: it is filled, applied, and then cleared
            // before the next label is built.
            val sb = SpannableStringBuilder()
            val str1 = SpannableString("SET AUTOTILT")
            // For "SET AUTOTILT" (length 12), characters 0 to 3 ("SET") are red and characters 3
            // to 12, including the space, are gray.
            str1.setSpan(ForegroundColorSpan(getColor(R.color.red)), 0, 3, 0)
            str1.setSpan(ForegroundColorSpan(getColor(R.color.gray)), 3, str1.length, 0)
            sb.append(str1)
            findViewById<Button>(R.id.set_autopan_button)?.apply{
                setText(sb, TextView.BufferType.SPANNABLE)
            }
            sb.clear()
            val str2 = SpannableString("CLEAR AUTOTILT")
            // For "CLEAR AUTOTILT" (length 14), characters 0 to 5 ("CLEAR") are red and characters
            // 5 to 14 are gray.
            str2.setSpan(ForegroundColorSpan(getColor(R.color.red)), 0, 5, 0)
            str2.setSpan(ForegroundColorSpan(getColor(R.color.gray)), 5, str2.length, 0)
            sb.append(str2)
            findViewById<Button>(R.id.clear_target_button)?.apply{
                setText(sb, TextView.BufferType.SPANNABLE)
            }
            sb.clear()
        } else {
            // The pan icons are set in every non-tilt mode, so switching back from a tilt mode
            // restores them.
            findViewById<ImageButton>(R.id.idle_pan_ccw_button)?.apply{
                setImageResource(R.drawable.pan_ccw_big)
            }
            findViewById<ImageButton>(R.id.idle_pan_cw_button)?.apply{
                setImageResource(R.drawable.pan_cw_big)
            }
            findViewById<ImageButton>(R.id.step_2_pan_ccw_button)?.apply{
                setImageResource(R.drawable.pan_ccw_big)
            }
            findViewById<ImageButton>(R.id.step_2_pan_cw_button)?.apply{
                setImageResource(R.drawable.pan_cw_big)
            }
            val sb = SpannableStringBuilder()
            val str1 = SpannableString("SET AUTOPAN")
            // For "SET AUTOPAN" (length 11), the red span covers "SET" and the gray span covers
            // characters 3 to 11.
            str1.setSpan(ForegroundColorSpan(getColor(R.color.red)), 0, 3, 0)
            str1.setSpan(ForegroundColorSpan(getColor(R.color.gray)), 3, str1.length, 0)
            sb.append(str1)
            findViewById<Button>(R.id.set_autopan_button)?.apply{
                setText(sb, TextView.BufferType.SPANNABLE)
            }
            sb.clear()
            val str2 = SpannableString("CLEAR AUTOPAN")
            // For "CLEAR AUTOPAN" (length 13), the red span covers "CLEAR" and the gray span
            // covers characters 5 to 13.
            str2.setSpan(ForegroundColorSpan(getColor(R.color.red)), 0, 5, 0)
            str2.setSpan(ForegroundColorSpan(getColor(R.color.gray)), 5, str2.length, 0)
            sb.append(str2)
            findViewById<Button>(R.id.clear_target_button)?.apply{
                setText(sb, TextView.BufferType.SPANNABLE)
            }
            sb.clear()
        }
    }

    /**
     * Resolves a colour resource through ContextCompat. If the context is null it returns 0, which
     * as an ARGB colour int is fully transparent, so the label text would be invisible.
     */
    private fun getColor(id: Int): Int {
        return if (getContext() != null) ContextCompat.getColor(getContext(), id) else 0
    }
}
