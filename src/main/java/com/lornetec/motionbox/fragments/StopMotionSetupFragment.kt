/*
 * Sets up a stop-motion run: it seeds a shot count from the slide duration and idle times, lets
 * the user edit shot count and frame rate, and recalculates the parameters through the native
 * libPanBox library whenever an input changes. The shared fields totalShotCount, fps and
 * isMotionWarperEnabled, together with the warper slider values and the direction switch, feed
 * every calculation. Each calculation also rewrites the duration label. The start button checks
 * the result and then queues a Bluetooth command. The frame rate is saved to the "SETTINGS"
 * preferences, so it is restored the next time the view is created.
 */
package com.lornetec.motionbox.fragments

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SwitchCompat
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.lornetec.motionbox.EdelStateManager
import com.lornetec.motionbox.R
import com.lornetec.motionbox.bluetooth.EdelBluetoothManager
import com.lornetec.motionbox.bluetooth.EdelCommand
import com.lornetec.motionbox.components.ExtendedEditText
import com.lornetec.motionbox.components.WarperView
import com.lornetec.motionbox.lib.PanBoxAction
import com.lornetec.motionbox.lib.libPanBox

import java.util.Locale

class StopMotionSetupFragment : EdelFragment() {

    /**
     * Photo count sent to the native calculation and to the start command. It is seeded in
     * onViewCreated, then replaced from the photo-count field, becoming 0 when that field cannot
     * be parsed.
     */
    private var totalShotCount: Int = 0
    /**
     * Set only by enableMotionWarper and disableMotionWarper, and passed to the native call as the
     * short 1 or 0.
     */
    private var isMotionWarperEnabled: Boolean = false
    /**
     * Frames per second, 25 until the stored "FPS" value is read; the fps field listener puts back
     * the previous value if the new one is zero or less.
     */
    private var fps: Int = 25

    override fun getFragmentType(): EdelFragmentType {
        return EdelFragmentType.EDEL_FRAGMENT_TYPE_STOP_MOTION_SETUP
    }

    override fun refresh() {

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stop_motion_setup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the first calculation so the warper flag is off and the slider view is
        // hidden behind its activation page.
        this.disableMotionWarper()
        activity?.let {
            fps = it.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getInt("FPS", 25)
        }
        // Truncates (slide seconds + idle start + idle end) × fps; for example, a 10 s slide with
        // 1 s idle at each end at 25 fps gives 300 shots.
        totalShotCount = ((getTotalVideoDuration() + EdelStateManager.idleStart + EdelStateManager.idleEnd)*fps).toInt()



        requireView().findViewById<ExtendedEditText?>(R.id.stop_motion_setup_photo_count_edit)?.setText("" + totalShotCount)
        requireView().findViewById<ExtendedEditText?>(R.id.stop_motion_setup_fps_edit)?.setText("" + fps)

        // Called here only for its side effect of filling the duration label; the returned data is
        // dropped.
        calculateStopMotionAndGetData()

        // Each slider move recalculates through adjustWarperTexts and relabels every section.
        requireView().findViewById<WarperView?>(R.id.stop_motion_setup_motion_warper_view)?.setOnSliderValueChangedListener(object: WarperView.OnSliderValueChangedListener {
            override fun onSliderValueChanged() {
                adjustWarperTexts()
            }
        })

        requireView().findViewById<ImageButton?>(R.id.stop_motion_setup_activate_warper_button)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                enableMotionWarper()
            }
        })


        // The listener ignores isFocused, so the value is reparsed and recalculated both when the
        // field gains focus and when it loses it.
        requireView().findViewById<ExtendedEditText?>(R.id.stop_motion_setup_photo_count_edit)?.setOnFocusChangeListener(object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, isFocused: Boolean) {
                try {
                    totalShotCount = requireView().findViewById<ExtendedEditText>(R.id.stop_motion_setup_photo_count_edit).text.toString().trim().toInt()
                }
                catch(e: NumberFormatException) {
                    totalShotCount = 0
                }
                calculateStopMotionAndGetData()
            }

        })

        requireView().findViewById<ExtendedEditText?>(R.id.stop_motion_setup_fps_edit)?.setOnFocusChangeListener(object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, isFocused: Boolean) {
                // Kept so that a zero or negative entry can be reverted below.
                val lastFps = fps
                try {
                    fps = requireView().findViewById<ExtendedEditText>(R.id.stop_motion_setup_fps_edit).text.toString().trim().toInt()
                }
                catch(e: NumberFormatException) {
                    // Empty or non-numeric input reads as 0.
                    fps = 0
                }
                // A cleared field reads "0". A frame rate of 0 keeps the last fps, shown again.
                if (fps <= 0) {
                    fps = lastFps
                    requireView().findViewById<ExtendedEditText?>(R.id.stop_motion_setup_fps_edit)?.setText("" + fps)
                }

                // Only a positive fps reaches the store, because the revert above runs first.
                activity?.let {
                    with(it.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit()) {
                        putInt("FPS", fps)
                        apply()
                    }
                }

                calculateStopMotionAndGetData()
            }

        })





        requireView().findViewById<Button?>(R.id.stop_motion_setup_start_button)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                val data = calculateStopMotionAndGetData()
                val sliderValues = requireView().findViewById<WarperView>(R.id.stop_motion_setup_motion_warper_view).values

                // With the warper on, the moving part (slide minus both delays) must last at least
                // 8 frames. At 25 fps that is 0.32 s: a 1.0 s slide with 0.4 s delays on each side
                // leaves 0.2 s and is rejected, and the message asks for (1.8 × 25) + 1 = 46
                // frames.
                if(isMotionWarperEnabled && ((data.slideDuration - data.preDelaySec - data.postDelaySec) < (8f/ fps))) {
                    val totalFrames:Int = ((data.slideDuration + data.preDelaySec + data.postDelaySec) * fps).toInt()

                    val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                    builder.setMessage("Total frame count should be at least ${totalFrames + 1}")
                    builder.setPositiveButton("OK", null)
                    val dlg = builder.create()
                    dlg.show()
                }
                else {
                    // The direction is chosen the same way as in calculateStopMotionAndGetData:
                    // the default is A to B, and B to A is used only if the optional switch exists
                    // and is checked.
                    var direction = PanBoxAction.PanBoxAction_A_to_B

                    if(requireView().findViewById<SwitchCompat?>(R.id.stop_motion_setup_slide_direction_switch) != null)
                    {
                        if(requireView().findViewById<SwitchCompat>(R.id.stop_motion_setup_slide_direction_switch).isChecked)
                            direction = PanBoxAction.PanBoxAction_B_to_A
                    }
                    EdelBluetoothManager.addCommand(EdelCommand.startStopMotion(fps, sliderValues, isMotionWarperEnabled, totalShotCount, direction), true)
                }
            }
        })


        requireView().findViewById<Button?>(R.id.stop_motion_setup_back_button)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                activity?.onBackPressed()
            }
        })
    }

    /**
     * Builds one top and one bottom label per warper section from a fresh calculation. The times
     * are spread evenly: for 5 sections and an 8 s slide, the step is 2 s, giving 0, 2, 4, 6 and 8
     * s. The first time adds the pre-delay and the last subtracts the post-delay. Inner sections
     * show the percentage for index i − 1; for example, 0.25 prints as "%25" because "%%" emits a
     * literal percent sign. Locale.ENGLISH keeps a dot as the decimal separator.
     */
    private fun adjustWarperTexts() {
        val data = calculateStopMotionAndGetData()

        val topInfo = arrayOfNulls<String>(WarperView.getSectionCount())
        val bottomInfo = arrayOfNulls<String>(WarperView.getSectionCount())

        val stepSec : Float = (data.slideDuration/(WarperView.getSectionCount() -1.0f))
        var currentSec : Float = 0.0f

        for(i in 0 until WarperView.getSectionCount()) {
            if(i == 0) {
                topInfo[i] = "%0"
                bottomInfo[i] = String.format(Locale.ENGLISH,  "%.1fsec", currentSec + data.preDelaySec)
            }
            else if(i == WarperView.getSectionCount() - 1) {
                topInfo[i] = "%100"
                bottomInfo[i] = String.format(Locale.ENGLISH,  "%.1fsec", currentSec - data.postDelaySec)
            }
            else {
                topInfo[i] = String.format(Locale.ENGLISH,  "%%%.0f", 100f*data.partialPercentages[i - 1])
                bottomInfo[i] = String.format(Locale.ENGLISH,  "%.1fsec", (currentSec))
            }

            currentSec += stepSec
        }

        requireView().findViewById<WarperView?>(R.id.stop_motion_setup_motion_warper_view)?.setTopTexts(topInfo)
        requireView().findViewById<WarperView?>(R.id.stop_motion_setup_motion_warper_view)?.setBottomTexts(bottomInfo)
    }

    /**
     * Reverses enableMotionWarper: hides the slider texts, disables the view, shows the activation
     * overlay and greys the title. Only the flag changes the calculation.
     */
    private fun disableMotionWarper() {
        requireView().findViewById<WarperView?>(R.id.stop_motion_setup_motion_warper_view)?.hideTexts()
        requireView().findViewById<WarperView?>(R.id.stop_motion_setup_motion_warper_view)?.isEnabled = false
        requireView().findViewById<LinearLayout?>(R.id.stop_motion_setup_activate_warper_page)?.visibility = View.VISIBLE
        requireView().findViewById<TextView?>(R.id.stop_motion_setup_motion_warper_title)?.setTextColor(getColor(R.color.inactive_tab_text))

        isMotionWarperEnabled = false
    }

    /**
     * Resets the sliders, then colours the title. The span 0–6 covers "MOTION" in red and 7 to the
     * end covers "WARPER" in grey. INVISIBLE hides the activation page but keeps its layout space.
     */
    private  fun enableMotionWarper() {
        requireView().findViewById<WarperView?>(R.id.stop_motion_setup_motion_warper_view)?.resetSliders()
        requireView().findViewById<WarperView?>(R.id.stop_motion_setup_motion_warper_view)?.showTexts()
        requireView().findViewById<WarperView?>(R.id.stop_motion_setup_motion_warper_view)?.isEnabled = true
        requireView().findViewById<LinearLayout?>(R.id.stop_motion_setup_activate_warper_page)?.visibility = View.INVISIBLE

        val builder = SpannableStringBuilder()
        val title = SpannableString("MOTION WARPER")
        title.setSpan(ForegroundColorSpan(getColor(R.color.red)), 0, 6, 0)
        title.setSpan(ForegroundColorSpan(getColor(R.color.gray)), 7, title.length, 0)
        builder.append(title)
        requireView().findViewById<TextView?>(R.id.stop_motion_setup_motion_warper_title)?.setText(builder, TextView.BufferType.SPANNABLE)

        // Set before adjustWarperTexts so the labels come from a calculation in warper mode.
        isMotionWarperEnabled = true

        adjustWarperTexts()
    }

    /**
     * Runs the native stop-motion calculation and returns only the duration, delays and section
     * percentages. The command buffer and count it fills are discarded here.
     */
    private fun calculateStopMotionAndGetData() : StopMotionData {
        val cmdVal = ShortArray(256)
        val outCnt = ShortArray(1)
        val partialPercentages = FloatArray(8)
        val slideDuration = FloatArray(1)
        val preDelaySec = FloatArray(1)
        val postDelaySec = FloatArray(1)

        // Unlike the other lookups, this one is not null-checked, so the layout must contain the
        // warper view.
        val sliderValues = requireView().findViewById<WarperView>(R.id.stop_motion_setup_motion_warper_view).values
        var panBoxAction = PanBoxAction.PanBoxAction_A_to_B

        if(requireView().findViewById<SwitchCompat?>(R.id.stop_motion_setup_slide_direction_switch) != null)
        {
            if(requireView().findViewById<SwitchCompat>(R.id.stop_motion_setup_slide_direction_switch).isChecked)
                panBoxAction = PanBoxAction.PanBoxAction_B_to_A
        }

        // The native call fills the single-element arrays as output values
        libPanBox.libPanBox_calculateStopmotionParameters(cmdVal, outCnt,
            EdelStateManager.startPosition.toInt(), EdelStateManager.endPosition.toInt(),
            EdelStateManager.accelerationIn, EdelStateManager.accelerationOut, EdelStateManager.speed,
            EdelStateManager.idleStart, EdelStateManager.idleEnd,
            panBoxAction,
            fps,
            (if(isMotionWarperEnabled) 1 else 0).toShort(),
            sliderValues,
            sliderValues.size,
            partialPercentages,
            slideDuration,
            preDelaySec,
            postDelaySec,
            totalShotCount)

        // Uses the default locale, unlike the labels in adjustWarperTexts, so the decimal
        // separator can vary; the text ends in "at " ahead of the fps field.
        requireView().findViewById<TextView?>(R.id.stop_motion_setup_duration_seconds_text)?.text = String.format("%.1f sec at ", slideDuration[0])


        return StopMotionData(partialPercentages, slideDuration[0], preDelaySec[0], postDelaySec[0])
    }

    /**
     * Calls the native slide-start routine only for its duration output. It always uses A to B,
     * and passes speed before the two accelerations, in a different order from the stop-motion
     * call.
     */
    private fun getTotalVideoDuration(): Float {
        val cmdVal = ShortArray(256)
        val outCnt = ShortArray(1)
        val slideDuration = FloatArray(1)

        libPanBox.libPanBox_startSlide(cmdVal, outCnt,
            EdelStateManager.startPosition.toInt(), EdelStateManager.endPosition.toInt(), EdelStateManager.speed,
            EdelStateManager.accelerationIn, EdelStateManager.accelerationOut,
            EdelStateManager.idleStart, EdelStateManager.idleEnd,
            PanBoxAction.PanBoxAction_A_to_B,
            slideDuration)

        return slideDuration[0]
    }

    /**
     * Returns 0 (a fully transparent colour) when the fragment has no context.
     */
    private fun getColor(id:Int): Int {
        context?.let {
            return ContextCompat.getColor(it, id)
        }
        return 0
    }

    /**
     * Holds the native outputs for one calculation; the times are in seconds and the percentages
     * are fractions from 0 to 1, scaled by 100 when shown.
     */
    private data class StopMotionData(
        val partialPercentages: FloatArray,
        val slideDuration: Float,
        val preDelaySec: Float,
        val postDelaySec: Float
        )
}
