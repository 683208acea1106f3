/*
 * Builds the timelapse setup screen, where wheel pickers set the start delay and duration, edit
 * fields hold the shot interval, photo count and frame rate, and tabs switch between interval,
 * photo-count, motion-warper and time-warper modes. Each input change goes through
 * calculateTimelapseAndGetData. It reads the shared fields fps, interval, totalShotCount and
 * isMotionWarpEnabled, along with the warper sliders, the direction switch and EdelStateManager,
 * and passes them to libPanBox_calculateTimelapseParameters through single-element out arrays.
 * setTabStatus keeps the mode state: activating PHOTO_COUNT sets interval to -1, and activating
 * INTERVAL sets totalShotCount to -1, so the library is handed only the chosen input. The start
 * button queues EdelCommand.startTimelapse on EdelBluetoothManager. Nearly every helper calls
 * requireView(), so none of them may run before onCreateView returns a view.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.aigestudio.wheelpicker.WheelPicker
import com.lornetec.motionbox.EdelStateManager
import com.lornetec.motionbox.R
import com.lornetec.motionbox.bluetooth.EdelBluetoothManager
import com.lornetec.motionbox.bluetooth.EdelCommand
import com.lornetec.motionbox.components.ExtendedEditText
import com.lornetec.motionbox.components.WarperView
import com.lornetec.motionbox.lib.PanBoxAction
import com.lornetec.motionbox.lib.libPanBox
import com.lornetec.motionbox.listeners.OnFragmentInteractionListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimelapseStartFragment : EdelFragment() {
    /**
     * Holds the host activity as a listener between onAttach and onDetach.
     */
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Photo count handed to the library and to startTimelapse. It is -1 while INTERVAL is the
     * active input, 0 after unparsable text, and it is overwritten in onViewCreated before the
     * first calculation.
     */
    private var totalShotCount: Int = -1
    /**
     * Last photo count accepted by the photo-count field without the motion-warper frame warning.
     * Confirming that warning restores this value, and it starts at 0, so a warning before any
     * accepted entry restores 0.
     */
    private var oldTotalShotCount: Int = 0

    /**
     * Seconds between shots handed to the library. It is -1 while PHOTO_COUNT is the active input
     * and 0 when the interval field can't be parsed.
     */
    private var interval: Float = -1.0f
    /**
     * Output video frame rate, loaded from the "FPS" key of the "SETTINGS" preferences with 25 as
     * the default. It divides the 8-frame threshold in the motion-warper checks.
     */
    private var fps = 25
    /**
     * Set only by setTabStatus(MOTION_WARPER, ...), so it always matches whether that tab is
     * marked active.
     */
    private var isMotionWarpEnabled = false

    /**
     * Modes currently marked active, kept free of duplicates by setTabStatus. Every call that
     * changes INTERVAL or PHOTO_COUNT sets one of them on and the other off, so after
     * onViewCreated exactly one of the two is present. TIME_WARPER or MOTION_WARPER can be active
     * alongside it.
     */
    private var activeModes: MutableList<TimelapseMode> = mutableListOf<TimelapseMode>()
    /**
     * The panel currently on screen. adjustWarperTimeText picks which warper to label from this
     * value, so it can differ from activeModes, which records selections.
     */
    private var activeOpenTab = TimelapseMode.INTERVAL

    private var isInfoPageOpen = false

    override fun getFragmentType() = EdelFragmentType.EDEL_FRAGMENT_TYPE_TIMELAPSE_START

    /**
     * PHOTO_COUNT has no tab of its own. It becomes active by focusing the photo-count field, by
     * opening the time warper, or as the initial default.
     */
    internal enum class TimelapseMode {
        INTERVAL, PHOTO_COUNT, MOTION_WARPER, TIME_WARPER
    }

    // custom struct to return timelapse data from
    // libPanBox_calculateTimelapseParameters
    internal data class TimelapseData(val shotCount: Int,
                                      val shotDuration: Float,
                                      val partialVideoSeconds: FloatArray,
                                      val partialPercentages: FloatArray,
                                      val intervalCalculatedSec: Float,
                                      val preDelaySec: Float,
                                      val postDelaySec: Float)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_timelapse_start, container, false)
    }

    /**
     * The order of steps matters: the pickers must be filled before any calculation, because
     * getDurationSeconds reads their positions, and fps must be loaded before the default photo
     * count is computed from it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val timelapseInHourPicker = requireView().findViewById<WheelPicker>(R.id.timelapse_start_in_hour_picker)
        // Each picker is filled starting at 0, so a wheel position equals the number shown, which
        // getDurationSeconds and getStartSeconds rely on.
        initializePicker(timelapseInHourPicker, 0, 99)

        val timelapseInMinutePicker = requireView().findViewById<WheelPicker>(R.id.timelapse_start_in_minute_picker)
        initializePicker(timelapseInMinutePicker, 0, 59)

        val timelapseDurationHourPicker = requireView().findViewById<WheelPicker>(R.id.timelapse_duration_hour_picker)
        initializePicker(timelapseDurationHourPicker, 0, 99)

        val timelapseDurationMinutePicker = requireView().findViewById<WheelPicker>(R.id.timelapse_duration_minute_picker)
        initializePicker(timelapseDurationMinutePicker, 0, 59)

        // Position 1 is one hour, so the duration starts above zero and passes the start button
        // check.
        timelapseDurationHourPicker.selectedItemPosition = 1

        // Activating PHOTO_COUNT sets interval to -1, so the first calculation is given the photo
        // count and not an interval.
        setTabStatus(TimelapseMode.PHOTO_COUNT, true) // default active mode
        setTabStatus(TimelapseMode.INTERVAL, false)
        // Clears isMotionWarpEnabled and draws the tab in the inactive colour.
        setTabStatus(TimelapseMode.MOTION_WARPER, false)
        setTabStatus(TimelapseMode.TIME_WARPER, false)


        val timeWarperView = requireView().findViewById<WarperView>(R.id.timelapse_start_time_warper_view)
        // Moving a slider only refreshes the section labels. It does not rewrite the interval or
        // photo-count fields.
        timeWarperView?.setOnSliderValueChangedListener(object : WarperView.OnSliderValueChangedListener {
            override fun onSliderValueChanged() {
                adjustWarperTimeText()
            }
        })

        val motionWarperView = requireView().findViewById<WarperView>(R.id.timelapse_start_motion_warper_view)
        motionWarperView?.setOnSliderValueChangedListener(object : WarperView.OnSliderValueChangedListener {
            override fun onSliderValueChanged() {
                adjustWarperTimeText()
            }
        })

        // read fps value from preferences
        val activity = activity
        // With no activity attached, fps keeps its default of 25.
        if (activity != null) {
            val sharedPreferences = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
            fps = sharedPreferences.getInt("FPS", 25)
        }

        // apply loaded fps value
        val timelapseFpsEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_fps_edit)
        timelapseFpsEdit?.setText(String.format(Locale.ENGLISH, "%d", fps))

        // The default photo count is one shot per video frame over a single slide plus both idle
        // times. For example, a 10 s slide with 1 s idle at each end at 25 fps gives (10 + 1 + 1)
        // * 25 = 300 shots. toInt truncates any fraction.
        totalShotCount = ((getTotalVideoDuration() + EdelStateManager.idleStart + EdelStateManager.idleEnd)
                * fps).toInt()

        val timelapseTotalFrameCountEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)
        timelapseTotalFrameCountEdit?.setText(Integer.toString(totalShotCount))

        // Because interval is -1 here, the calculated interval follows from the photo count set
        // just above, and it is shown with three decimals.
        val timeLapseData = calculateTimelapseAndGetData(false)
        val timelapseIntervalEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)
        timelapseIntervalEdit?.setText(String.format(Locale.ENGLISH, "%.3f", timeLapseData.intervalCalculatedSec))


        val timelapseIntervalTab = requireView().findViewById<TextView>(R.id.timelapse_start_interval_tab)
        timelapseIntervalTab?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Opening an inactive interval tab asks for confirmation first. An active tab that
                // isn't open opens straight away, and clicking the tab that is already open does
                // nothing.
                if (!activeModes.contains(TimelapseMode.INTERVAL)) {
                    val builder = AlertDialog.Builder(getContext())
                    builder.setMessage(getString(R.string.interval_dialog_message))
                    builder.setPositiveButton("OK") { dialog, which ->
                        showIntervalTab()
                        dialog.dismiss()
                    }
                    builder.setNegativeButton("CANCEL", null)

                    val alert = builder.create()
                    alert.show()
                } else {
                    if (activeOpenTab != TimelapseMode.INTERVAL) {
                        showIntervalTab()
                    }
                }
            }
        })

        val timelapseMotionWarperTab = requireView().findViewById<TextView>(R.id.timelapse_start_motion_warper_tab)
        timelapseMotionWarperTab?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // check if each picture is at least 8 frames
                val timelapse_data = calculateTimelapseAndGetData(false)
                val pre_delay = timelapse_data.preDelaySec
                val post_delay = timelapse_data.postDelaySec
                val shot_duration = timelapse_data.shotDuration
                val total_shot_time = shot_duration - pre_delay - post_delay

                if (total_shot_time < 8.0f / fps) {
                    val total_frames = (shot_duration + pre_delay + post_delay) * fps


                    val builder = AlertDialog.Builder(getContext())
                    builder.setMessage("Total frame count should be at least " + (total_frames.toInt() + 1))
                    builder.setPositiveButton("OK", null)

                    val alert = builder.create()
                    alert.show()
                } else {
                    // Confirmation or switching happens only after the frame check passes. An
                    // already-active motion tab just reopens its panel.
                    if (!activeModes.contains(TimelapseMode.MOTION_WARPER)) {
                        val builder = AlertDialog.Builder(getContext())
                        builder.setMessage(getString(R.string.motion_warper_dialog_message))
                        builder.setPositiveButton("OK") { dialog, which ->
                            showMotionWarperTab()
                            dialog.dismiss()
                        }
                        builder.setNegativeButton("CANCEL", null)

                        val alert = builder.create()
                        alert.show()
                    } else {
                        if (activeOpenTab != TimelapseMode.MOTION_WARPER) {
                            showMotionWarperTab()
                        }
                    }
                }
            }
        })

        val timelapseTimeWarperTab = requireView().findViewById<TextView>(R.id.timelapse_start_time_warper_tab)
        timelapseTimeWarperTab?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Same confirmation flow as the interval tab, without a frame check.
                if (!activeModes.contains(TimelapseMode.TIME_WARPER)) {
                    val builder = AlertDialog.Builder(getContext())
                    builder.setMessage(getString(R.string.time_warper_dialog_message))
                    builder.setPositiveButton("OK") { dialog, which ->
                        showTimeWarperTab()
                        dialog.dismiss()
                    }
                    builder.setNegativeButton("CANCEL", null)

                    val alert = builder.create()
                    alert.show()
                } else {
                    if (activeOpenTab != TimelapseMode.TIME_WARPER) {
                        showTimeWarperTab()
                    }
                }
            }
        })

        // This runs on both gaining and losing focus. Each time, it makes interval the active
        // input (totalShotCount becomes -1), turns the time warper off, then writes the derived
        // shot count into the photo-count field.
        timelapseIntervalEdit?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                setTabStatus(TimelapseMode.INTERVAL, true)
                setTabStatus(TimelapseMode.PHOTO_COUNT, false)
                setTabStatus(TimelapseMode.TIME_WARPER, false)

                try {
                    val timelapseIntervalEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)
                    if (timelapseIntervalEdit != null) {
                        // Trimming every character up to a space strips spaces and control
                        // characters before parsing.
                        interval = timelapseIntervalEdit.text.toString().trim { it <= ' ' }.toFloat()
                    }
                } catch (e: NumberFormatException) {
                    // Empty or non-numeric text counts as a 0 s interval.
                    interval = 0f
                }

                val timelapseData = calculateTimelapseAndGetData(false)

                val timelapseTotalFrameCountEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)
                // Writes only the field. oldTotalShotCount is not changed here.
                timelapseTotalFrameCountEdit?.setText(Integer.toString(timelapseData.shotCount))
            }
        })

        // Makes the photo count the active input (interval becomes -1) on any focus change, then
        // checks the motion-warp frame limit against the new count before accepting it.
        timelapseTotalFrameCountEdit?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                setTabStatus(TimelapseMode.INTERVAL, false)
                setTabStatus(TimelapseMode.PHOTO_COUNT, true)

                try {
                    val timelapseTotalFrameCountEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)
                    totalShotCount = timelapseTotalFrameCountEdit.text.toString().trim { it <= ' ' }.toInt()
                } catch (e: NumberFormatException) {
                    // Empty or non-numeric text counts as 0 shots.
                    totalShotCount = 0
                }

                val data = calculateTimelapseAndGetData(false)
                val pre_delay = data.preDelaySec
                val post_delay = data.postDelaySec
                val shot_duration = data.shotDuration
                val total_shot_time = shot_duration - pre_delay - post_delay

                // if motion warper is enabled and each shot is less than 8 frames, this is a problem
                if (isMotionWarpEnabled && total_shot_time < 8.0f / fps) {
                    // show message
                    val total_frames = (shot_duration + pre_delay + post_delay) * fps

                    val builder = AlertDialog.Builder(getContext())
                    builder.setMessage("Total frame count should be at least " + (total_frames.toInt() + 1))
                    // On OK, the last accepted count is restored to the field and to
                    // totalShotCount, then everything is recalculated so the interval field and
                    // the warper labels match the restored count again.
                    builder.setPositiveButton("OK") { dialog, which ->
                        val timelapseTotalFrameCountEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)
                        timelapseTotalFrameCountEdit?.setText(String.format(Locale.ENGLISH, "%d", oldTotalShotCount))
                        totalShotCount = oldTotalShotCount
                        val timelapse_data = calculateTimelapseAndGetData(false)
                        // The interval field is left alone when the library's result equals -1.
                        if (timelapse_data.intervalCalculatedSec != -1.0f) {
                            val interval_editText = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)
                            interval_editText?.setText(timelapse_data.intervalCalculatedSec.toString())
                        }
                        adjustWarperTimeText()
                    }

                    val alert = builder.create()
                    alert.show()
                } else {
                    // if an interval is calculated update edit field
                    if (data.intervalCalculatedSec != -1.0f) {
                        val interval_editText = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)
                        interval_editText?.setText(data.intervalCalculatedSec.toString())
                    }
                    adjustWarperTimeText()
                    // Recorded only on this accepted path, so a later rejected entry rolls back to
                    // the most recent good count.
                    oldTotalShotCount = totalShotCount
                }
            }
        })

        // Runs on every focus change of the frame-rate field. It parses the field, rejects
        // non-positive values, saves the result to preferences for the next onViewCreated, and
        // recalculates.
        timelapseFpsEdit?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                // update local variable
                val lastFps = fps

                try {
                    fps = timelapseFpsEdit.text.toString().trim { it <= ' ' }.toInt()
                } catch (e: NumberFormatException) {
                    // An unparsable entry reads as 0.
                    fps = 0
                }
                // A cleared field reads "0". A frame rate of 0 keeps the last fps, shown again.
                if (fps <= 0) {
                    // For example, typing "abc" gives 0, so fps falls back to its earlier value,
                    // such as 25, and the field shows that value again.
                    fps = lastFps
                    timelapseFpsEdit?.setText(String.format(Locale.ENGLISH, "%d", fps))
                }


                // save changes to file
                val activity = activity
                if (activity != null) {
                    val sharedPreferences = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putInt("FPS", fps)
                    // apply() stores the value without waiting for the write to finish.
                    editor.apply()
                }

                // apply the new fps
                calculateTimelapseAndGetData(false)
            }
        })

        val timelapseStartButton = requireView().findViewById<Button>(R.id.timelapse_start_button)
        timelapseStartButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // This blocks a 0:00 duration, the only value the pickers can give that is not
                // positive.
                if (getDurationSeconds() <= 0) {
                    Toast.makeText(activity, "Duration should be greater than 0", Toast.LENGTH_SHORT).show()
                    return
                }

                // calculateInterval set to true is the only difference from the other calls. The
                // result is used only for the time-warper dialog text.
                val timelapseData = calculateTimelapseAndGetData(true) // runs the interval simulation

                val motionWarperView = requireView().findViewById<WarperView>(R.id.timelapse_start_motion_warper_view)
                // Slider values are captured now. The dialog's OK handler still reads the pickers
                // and fields again when it runs.
                val motionWarperValues = motionWarperView.values

                val timeWarperView = requireView().findViewById<WarperView>(R.id.timelapse_start_time_warper_view)
                val timeWarperValues = timeWarperView.values

                // calculate direction
                var direction = PanBoxAction.PanBoxAction_A_to_B
                val timelapse_slide_direction_switch = requireView().findViewById<SwitchCompat>(R.id.timelapse_start_slide_direction_switch)
                if (timelapse_slide_direction_switch != null && timelapse_slide_direction_switch.isChecked)
                    direction = PanBoxAction.PanBoxAction_B_to_A

                // With the time warper active, the computed shortest interval is shown first and
                // the command is queued only on OK. BACK queues nothing.
                if (activeModes.contains(TimelapseMode.TIME_WARPER)) {
                    val builder = AlertDialog.Builder(getContext())
                    builder.setMessage("The calculated shortest interval for this timelapse is " + timelapseData.intervalCalculatedSec + " seconds.  Make sure you set your cameras shutter speed faster than this amount.")
                    builder.setPositiveButton("OK") { dialog, which ->
                        EdelBluetoothManager.addCommand(EdelCommand.startTimelapse(fps,
                                getDurationSeconds(),
                                getStartSeconds(),
                                direction,
                                timeWarperValues,
                                motionWarperValues,
                                isMotionWarpEnabled,
                                totalShotCount,
                                interval), true)
                        dialog.dismiss()
                    }
                    builder.setNegativeButton("BACK", null)

                    val alert = builder.create()
                    alert.show()
                } else {
                    // Same command as the time-warper path, queued without a dialog.
                    EdelBluetoothManager.addCommand(EdelCommand.startTimelapse(fps,
                            getDurationSeconds(),
                            getStartSeconds(),
                            direction,
                            timeWarperValues,
                            motionWarperValues,
                            isMotionWarpEnabled,
                            totalShotCount,
                            interval), true)
                }
            }
        })

        val timelapseBackButton = requireView().findViewById<Button>(R.id.timelapse_back_button)
        timelapseBackButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                activity?.onBackPressed()
            }
        })

        val timelapseDurationInfoButton = requireView().findViewById<ImageButton>(R.id.timelapse_duration_info_button)
        timelapseDurationInfoButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val builder = AlertDialog.Builder(getContext())
                builder.setMessage(resources.getString(R.string.timelapse_duration_info))
                builder.setPositiveButton("OK", null)

                val alert = builder.create()
                alert.show()
            }
        })
    }

    /**
     * Shows the interval panel and hides both warpers, makes interval the active input, and turns
     * the time warper off. Activating INTERVAL also resets the motion-warper sliders, but the
     * MOTION_WARPER state and isMotionWarpEnabled stay as they were.
     */
    private fun showIntervalTab() {
        val interval_tab_context = requireView().findViewById<LinearLayout>(R.id.timelapse_start_interval_tab_context)
        interval_tab_context?.visibility = View.VISIBLE

        val tab_top_image = requireView().findViewById<ImageView>(R.id.timelapse_start_tab_image)
        // The tab strip image is left, middle or right for the interval, motion-warper and
        // time-warper panels.
        tab_top_image?.setImageResource(R.drawable.tab_top_left)

        val motionWarper = requireView().findViewById<WarperView>(R.id.timelapse_start_motion_warper_view)
        motionWarper?.visibility = View.GONE

        val timeWarper = requireView().findViewById<WarperView>(R.id.timelapse_start_time_warper_view)
        timeWarper?.visibility = View.GONE

        activeOpenTab = TimelapseMode.INTERVAL
        setTabStatus(TimelapseMode.INTERVAL, true)
        setTabStatus(TimelapseMode.TIME_WARPER, false)
        setTabStatus(TimelapseMode.PHOTO_COUNT, false)

        try {
            val intervalEditText = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)
            // Reads the interval again after setTabStatus(PHOTO_COUNT, false) has loaded it, with
            // 0 for unparsable text.
            interval = intervalEditText.text.toString().trim { it <= ' ' }.toFloat()
        } catch (e: NumberFormatException) {
            interval = 0f
        }

        calculateTimelapseAndGetData(false)
    }

    /**
     * Shows the motion warper and marks it active, which sets isMotionWarpEnabled. The active
     * input, interval or photo count, is left unchanged.
     */
    private fun showMotionWarperTab() {
        val interval_tab_context = requireView().findViewById<LinearLayout>(R.id.timelapse_start_interval_tab_context)
        interval_tab_context?.visibility = View.GONE

        val tab_top_image = requireView().findViewById<ImageView>(R.id.timelapse_start_tab_image)
        tab_top_image?.setImageResource(R.drawable.tab_top_middle)

        val motionWarper = requireView().findViewById<WarperView>(R.id.timelapse_start_motion_warper_view)
        motionWarper?.visibility = View.VISIBLE

        val timeWarper = requireView().findViewById<WarperView>(R.id.timelapse_start_time_warper_view)
        timeWarper?.visibility = View.GONE

        // Must be set before adjustWarperTimeText, which labels only the warper named by
        // activeOpenTab.
        activeOpenTab = TimelapseMode.MOTION_WARPER
        setTabStatus(TimelapseMode.MOTION_WARPER, true)
        adjustWarperTimeText()
    }

    /**
     * Opening the time warper always switches the input to the photo count: interval becomes -1,
     * and totalShotCount is loaded from the photo-count field.
     */
    private fun showTimeWarperTab() {
        val interval_tab_context = requireView().findViewById<LinearLayout>(R.id.timelapse_start_interval_tab_context)
        interval_tab_context?.visibility = View.GONE

        val tab_top_image = requireView().findViewById<ImageView>(R.id.timelapse_start_tab_image)
        tab_top_image?.setImageResource(R.drawable.tab_top_right)

        val motionWarper = requireView().findViewById<WarperView>(R.id.timelapse_start_motion_warper_view)
        motionWarper?.visibility = View.GONE

        val timeWarper = requireView().findViewById<WarperView>(R.id.timelapse_start_time_warper_view)
        timeWarper?.visibility = View.VISIBLE

        activeOpenTab = TimelapseMode.TIME_WARPER
        setTabStatus(TimelapseMode.TIME_WARPER, true)
        setTabStatus(TimelapseMode.PHOTO_COUNT, true)
        setTabStatus(TimelapseMode.INTERVAL, false)
        adjustWarperTimeText()
    }

    /**
     * Fills the wheel with start..end inclusive, or leaves it empty if start > end. It returns
     * without configuring anything when the fragment has no context. Every selection on any of the
     * four wheels runs the listener set below.
     */
    private fun initializePicker(picker: WheelPicker?, start: Int, end: Int) {
        val context = context ?: return

        val data = mutableListOf<Int>()
        if (start <= end) {
            (start..end).forEach { data.add(it) }
        }
        picker?.setData(data)

        picker?.isCurved = true
        picker?.isIndicator = true
        picker?.indicatorColor = ContextCompat.getColor(context, R.color.colorPrimary)
        picker?.visibleItemCount = 5
        picker?.indicatorSize = 2
        picker?.isAtmospheric = true
        picker?.selectedItemTextColor = ContextCompat.getColor(context, R.color.colorPrimary)
        picker?.setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                // A 0:00 duration snaps the hour wheel to position 1, which is one hour.
                if (getDurationSeconds() <= 0) {
                    val timelapseDurationHourPicker = requireView().findViewById<WheelPicker>(R.id.timelapse_duration_hour_picker)
                    timelapseDurationHourPicker?.setSelectedItemPosition(1)

                    Toast.makeText(activity, "Duration should be greater than 0", Toast.LENGTH_SHORT).show()
                }

                adjustWarperTimeText()

                // Writes the derived value into the field for whichever input is inactive: the
                // interval when the photo count is the input, otherwise the shot count.
                val timeLapseData = calculateTimelapseAndGetData(false)
                if (activeModes.contains(TimelapseMode.PHOTO_COUNT)) {
                    // update interval text
                    val timelapseIntervalEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)
                    // Writes the raw float text here, unlike the three-decimal format used in
                    // onViewCreated.
                    timelapseIntervalEdit?.setText(timeLapseData.intervalCalculatedSec.toString())
                } else if (activeModes.contains(TimelapseMode.INTERVAL)) {
                    // update total shot counts text
                    val timelapseTotalFrameCountEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)
                    timelapseTotalFrameCountEdit?.setText(Integer.toString(timeLapseData.shotCount))
                }
            }
        })
    }

    /**
     * Fills the top and bottom labels at each of the WarperView.getSectionCount() boundaries for
     * the open warper. While the interval panel is open, no labels are set. Bottom labels step
     * evenly by shotDuration / (count - 1). For example, shotDuration 12 with 5 sections gives 0,
     * 3, 6, 9, 12.
     */
    private fun adjustWarperTimeText() {
        val timelapseData = calculateTimelapseAndGetData(false)

        val warpdata_text_upper = arrayOfNulls<String>(WarperView.getSectionCount())
        val warpdata_text_lower = arrayOfNulls<String>(WarperView.getSectionCount())
        val warpdata_interval = timelapseData.shotDuration / (WarperView.getSectionCount() - 1)
        var warpdata_seconds = 0.0f

        for (index in 0 until WarperView.getSectionCount()) {
            if (activeOpenTab == TimelapseMode.TIME_WARPER) {
                // Time-warper top labels are wall-clock HH:mm times: the start delay from now, the
                // end after the full duration, and in between the start plus
                // partialVideoSeconds[index - 1].
                val sdf = SimpleDateFormat("HH:mm", Locale.ENGLISH)
                val warpdata_date: Date
                if (index == 0)
                    // The Int product still fits: the maximum delay, 99 h 59 min = 359940 s, times
                    // 1000 is 359,940,000, and adding a maximum duration gives 719,880,000, below
                    // 2^31 - 1.
                    warpdata_date = Date(System.currentTimeMillis() + getStartSeconds() * 1000)
                else if (index == WarperView.getSectionCount() - 1)
                    warpdata_date = Date(System.currentTimeMillis() + getStartSeconds() * 1000 + getDurationSeconds() * 1000)
                else
                    warpdata_date = Date(System.currentTimeMillis() + getStartSeconds() * 1000 + (timelapseData.partialVideoSeconds[index - 1] * 1000).toLong())

                warpdata_text_upper[index] = sdf.format(warpdata_date)
                warpdata_text_lower[index] = String.format(Locale.ENGLISH, "%.1fsec", warpdata_seconds)
                warpdata_seconds += warpdata_interval
            } else if (activeOpenTab == TimelapseMode.MOTION_WARPER) {
                if (index == 0) {
                    // Percent labels put the sign first. "%%%.0f" turns a fraction of 0.25 into
                    // "%25", and the ends are fixed at "%0" and "%100".
                    warpdata_text_upper[index] = "%0"
                    // The first bottom label is shifted later by preDelaySec, for example 1.0
                    // gives "1.0sec".
                    warpdata_text_lower[index] = String.format(Locale.ENGLISH, "%.1fsec", timelapseData.preDelaySec + warpdata_seconds)
                } else if (index == WarperView.getSectionCount() - 1) {
                    warpdata_text_upper[index] = "%100"
                    // By the last index, warpdata_seconds has reached shotDuration, so this label
                    // is shotDuration minus postDelaySec.
                    warpdata_text_lower[index] = String.format(Locale.ENGLISH, "%.1fsec", warpdata_seconds - timelapseData.postDelaySec)
                } else {
                    warpdata_text_upper[index] = String.format(Locale.ENGLISH, "%%%.0f", timelapseData.partialPercentages[index - 1] * 100)
                    warpdata_text_lower[index] = String.format(Locale.ENGLISH, "%.1fsec", warpdata_seconds)
                }
                warpdata_seconds += warpdata_interval
            }
        }

        if (activeOpenTab == TimelapseMode.MOTION_WARPER) {
            val motionWarperView = requireView().findViewById<WarperView>(R.id.timelapse_start_motion_warper_view)
            motionWarperView.setTopTexts(warpdata_text_upper)

            motionWarperView.setBottomTexts(warpdata_text_lower)
        } else if (activeOpenTab == TimelapseMode.TIME_WARPER) {
            val timeWarperView = requireView().findViewById<WarperView>(R.id.timelapse_start_time_warper_view)
            timeWarperView.setTopTexts(warpdata_text_upper)

            timeWarperView.setBottomTexts(warpdata_text_lower)
        }
    }

    /**
     * Colours the tab and its field and updates activeModes. Activating INTERVAL sets
     * totalShotCount to -1 and resets the motion-warper sliders, while deactivating it loads
     * totalShotCount from the photo-count text. Activating PHOTO_COUNT sets interval to -1, while
     * deactivating it loads interval from the interval text. The MOTION_WARPER branch is the only
     * one that sets isMotionWarpEnabled.
     */
    private fun setTabStatus(tab: TimelapseMode, isActive: Boolean) {
        val tabText = SpannableStringBuilder()
        when (tab) {
            TimelapseMode.INTERVAL -> if (isActive) {

                // reset motion warper
                val motionWarper = requireView().findViewById<WarperView>(R.id.timelapse_start_motion_warper_view)
                motionWarper.resetSliders()

                val timelapseIntervalTab = requireView().findViewById<TextView>(R.id.timelapse_start_interval_tab)
                timelapseIntervalTab?.setTextColor(getColor(R.color.colorPrimary))

                val timelapseIntervalEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)
                timelapseIntervalEdit?.setTextColor(getColor(R.color.colorPrimary))

                totalShotCount = -1
            } else {
                val timelapseIntervalTab = requireView().findViewById<TextView>(R.id.timelapse_start_interval_tab)
                timelapseIntervalTab?.setTextColor(getColor(R.color.inactive_tab_text))

                val timelapseIntervalEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)
                timelapseIntervalEdit?.setTextColor(getColor(R.color.inactive_tab_text))

                try {
                    val timelapseTotalFrameCountEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)
                    totalShotCount = timelapseTotalFrameCountEdit.text.toString().trim { it <= ' ' }.toInt()
                } catch (e: NumberFormatException) {
                    totalShotCount = 0
                }
            }
            TimelapseMode.TIME_WARPER -> {
                tabText.clear()
                val timeSpan = SpannableString("TIME")
                val warperSpan = SpannableString(" WARPER")

                if (isActive) {
                    timeSpan.setSpan(ForegroundColorSpan(getColor(R.color.colorPrimary)), 0, timeSpan.length, 0)
                    // The " WARPER" span starts at index 1 here, skipping the leading space. The
                    // motion tab's span starts at 0.
                    warperSpan.setSpan(ForegroundColorSpan(getColor(R.color.gray)), 1, warperSpan.length, 0)
                } else {
                    timeSpan.setSpan(ForegroundColorSpan(getColor(R.color.inactive_tab_text)), 0, timeSpan.length, 0)
                    warperSpan.setSpan(ForegroundColorSpan(getColor(R.color.inactive_tab_text)), 1, warperSpan.length, 0)
                }
                tabText.append(timeSpan)
                tabText.append(warperSpan)

                val timelapseTimeWarperTab = requireView().findViewById<TextView>(R.id.timelapse_start_time_warper_tab)
                timelapseTimeWarperTab?.setText(tabText, TextView.BufferType.SPANNABLE)

            }
            TimelapseMode.MOTION_WARPER -> {
                tabText.clear()
                val motionSpan = SpannableString("MOTION")
                val warperSpan = SpannableString(" WARPER")

                if (isActive) {
                    motionSpan.setSpan(ForegroundColorSpan(getColor(R.color.red)), 0, motionSpan.length, 0)
                    warperSpan.setSpan(ForegroundColorSpan(getColor(R.color.gray)), 0, warperSpan.length, 0)
                    // This keeps the motion-warp flag sent to the library and the start command
                    // tied to the tab's active state.
                    isMotionWarpEnabled = true
                } else {
                    motionSpan.setSpan(ForegroundColorSpan(getColor(R.color.inactive_tab_text)), 0, motionSpan.length, 0)
                    warperSpan.setSpan(ForegroundColorSpan(getColor(R.color.inactive_tab_text)), 0, warperSpan.length, 0)
                    isMotionWarpEnabled = false
                }
                tabText.append(motionSpan)
                tabText.append(warperSpan)

                val motionWarperTab = requireView().findViewById<TextView>(R.id.timelapse_start_motion_warper_tab)
                motionWarperTab?.setText(tabText, TextView.BufferType.SPANNABLE)
            }
            TimelapseMode.PHOTO_COUNT -> if (isActive) {
                val timelapseTotalFrameCountEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)
                timelapseTotalFrameCountEdit?.setTextColor(getColor(R.color.colorPrimary))

                interval = -1f
            } else {
                val timelapseTotalFrameCountEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)
                timelapseTotalFrameCountEdit?.setTextColor(getColor(R.color.inactive_tab_text))

                try {
                    val timelapseIntervalEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)
                    interval = timelapseIntervalEdit.text.toString().trim { it <= ' ' }.toFloat()
                } catch (e: NumberFormatException) {
                    interval = 0f
                }

            }
        }

        isInfoPageOpen = false

        // The containment check keeps the list free of duplicates. Removing a mode that isn't
        // present does nothing.
        if (isActive) {
            if (!activeModes.contains(tab)) {
                activeModes.add(tab)
            }
        } else {
            activeModes.remove(tab)
        }
    }

    /**
     * Gathers the current inputs, calls the library, and unpacks its single-element out arrays
     * into a TimelapseData. As a side effect, it refreshes the duration-seconds label. The chunk
     * arrays are passed in but never read afterward, and the two partial arrays are returned as
     * the same instances the library wrote into.
     */
    private fun calculateTimelapseAndGetData(calculateInterval: Boolean): TimelapseData {
        val shotCount = IntArray(1)
        val shotDuration = FloatArray(1)

        val chunk = ShortArray(256)
        val chunkLength = ShortArray(1)

        val partialVideoSeconds = FloatArray(6)
        val partialPercentages = FloatArray(7)

        val intervalCalculatedSec = FloatArray(1)
        val preDelaySec = FloatArray(1)
        val postDelaySec = FloatArray(1)

        val motionWarperView =
                requireView().findViewById<WarperView>(R.id.timelapse_start_motion_warper_view)
        val motionWarperValues = motionWarperView.values

        val timeWarperView =
                requireView().findViewById<WarperView>(R.id.timelapse_start_time_warper_view)
        val timeWarperValues = timeWarperView.values

        // calculate direction
        var direction = PanBoxAction.PanBoxAction_A_to_B
        val timelapse_slide_direction_switch =
                requireView().findViewById<SwitchCompat>(R.id.timelapse_start_slide_direction_switch)
        if (timelapse_slide_direction_switch != null &&
                timelapse_slide_direction_switch.isChecked)
            direction = PanBoxAction.PanBoxAction_B_to_A

        // This call takes accelerationIn and accelerationOut before speed, while
        // libPanBox_startSlide takes speed first, so keep each argument order as it is. The
        // current time goes in as Unix epoch seconds.
        libPanBox.libPanBox_calculateTimelapseParameters(chunk,
                chunkLength,
                EdelStateManager.startPosition.toInt(),
                EdelStateManager.endPosition.toInt(),
                EdelStateManager.accelerationIn,
                EdelStateManager.accelerationOut,
                EdelStateManager.speed,
                EdelStateManager.idleStart,
                EdelStateManager.idleEnd,
                direction,
                fps,
                getDurationSeconds(),
                (System.currentTimeMillis() / 1000),
                getStartSeconds(),
                (if (isMotionWarpEnabled) 1 else 0).toShort(),
                motionWarperValues, motionWarperValues.size,
                partialPercentages, timeWarperValues, timeWarperValues.size,
                partialVideoSeconds, shotDuration, preDelaySec, postDelaySec,
                shotCount, totalShotCount, interval,
                intervalCalculatedSec, (if (calculateInterval) 1 else 0).toShort()
        )

        val timelapseDurationSecondsText = requireView().findViewById<TextView>(R.id.timelapse_start_duration_seconds_text)
        // Shows shotDuration with one decimal, for example 12.34 becomes "12.3 sec at".
        timelapseDurationSecondsText?.text = String.format(Locale.ENGLISH, "%.1f sec at", shotDuration[0])

        return TimelapseData(shotCount[0], shotDuration[0], partialVideoSeconds,
                partialPercentages, intervalCalculatedSec[0], preDelaySec[0], postDelaySec[0])

    }

    /**
     * Returns the duration the library reports for one slide between the stored positions. It
     * always uses A_to_B, whatever the direction switch says. Only the default photo count uses
     * it.
     */
    private fun getTotalVideoDuration(): Float {
        val chunk = ShortArray(256)
        val chunkLength = ShortArray(1)
        val duration = FloatArray(1)

        libPanBox.libPanBox_startSlide(chunk, chunkLength,
                EdelStateManager.startPosition.toInt(),
                EdelStateManager.endPosition.toInt(),
                EdelStateManager.speed,
                EdelStateManager.accelerationIn,
                EdelStateManager.accelerationOut,
                EdelStateManager.idleStart,
                EdelStateManager.idleEnd,
                PanBoxAction.PanBoxAction_A_to_B,
                duration)
        return duration[0]
    }

    /**
     * Converts the duration wheels to seconds. For example, 1 h 30 min gives (1 * 60 + 30) * 60 =
     * 5400, and the maximum of 99 h 59 min gives 359940.
     */
    internal fun getDurationSeconds(): Int {
        val timelapseDurationHourPicker = requireView().findViewById<WheelPicker>(R.id.timelapse_duration_hour_picker)

        val hours = timelapseDurationHourPicker.currentItemPosition * 60

        val timelapseDurationMinutePicker = requireView().findViewById<WheelPicker>(R.id.timelapse_duration_minute_picker)
        val minutes = timelapseDurationMinutePicker.currentItemPosition
        return (hours + minutes) * 60
    }

    /**
     * Converts the start-delay wheels to seconds the same way as getDurationSeconds, so 0 h 5 min
     * gives 300.
     */
    internal fun getStartSeconds(): Int {
        val timelapseInHourPicker = requireView().findViewById<WheelPicker>(R.id.timelapse_start_in_hour_picker)
        val hours = timelapseInHourPicker.currentItemPosition * 60

        val timelapseInMinutePicker = requireView().findViewById<WheelPicker>(R.id.timelapse_start_in_minute_picker)
        val minutes = timelapseInMinutePicker.currentItemPosition

        return (hours + minutes) * 60
    }

    private fun getColor(resourceId: Int): Int {
        // Returns 0 when the fragment has no context. As an ARGB value, 0 is fully transparent.
        val context = context ?: return 0
        return ContextCompat.getColor(context, resourceId)
    }

    override fun refresh() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            // The host activity must implement OnFragmentInteractionListener, otherwise attaching
            // fails with this exception.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
