/*
 * Lets the user set up and start a 360-degree shooting run on the connected box and jog it by
 * hand. onViewCreated wires every control, and the shooting settings (rotation angle, tilt angle,
 * tilt passes, shutter duration, direction) live in private fields. The angle and photo-count edit
 * boxes keep each other in step through angle = 360 / count, and each change re-renders the
 * automatic-shoot label through setSpans. The shoot buttons send those fields to
 * EdelBluetoothManager as a start360Mode command. Holding a turn button repeats a turn command
 * every 200 ms until release, which sends a stop command.
 */
package com.lornetec.motionbox.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.SwitchCompat
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.lornetec.motionbox.EdelStateManager
import com.lornetec.motionbox.R
import com.lornetec.motionbox.bluetooth.EdelBluetoothManager
import com.lornetec.motionbox.bluetooth.EdelCommand
import com.lornetec.motionbox.components.ExtendedEditText
import com.lornetec.motionbox.lib.Mode360ActionType
import com.lornetec.motionbox.lib.PanBoxDirection
import com.lornetec.motionbox.lib.PanBoxMode
import com.lornetec.motionbox.listeners.OnFragmentInteractionListener

import java.util.Locale

class Pan360Fragment : EdelFragment() {

    /**
     * Set in onAttach from the host context, which must implement the interface, and cleared in
     * onDetach.
     */
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Total tilt in degrees, split across tiltPass passes for the per-pass label; preset to 74 in
     * pan-tilt mode, otherwise 0 until edited, and clamped to 0.1..360 by the tilt angle edit box.
     */
    private var tiltAngle = 0f
    /**
     * Number of tilt passes; multiplies the photo count in the automatic-shoot label and is sent
     * to start360Mode as a Long.
     */
    private var tiltPass = 1
    /**
     * Mirrors the direction switch: checked means CW, unchecked means CCW.
     */
    private var direction = PanBoxDirection.PanBoxDirection_CCW
    /**
     * Degrees between shots; the photo count is always derived as 360 / rotationAngle truncated to
     * Int, so the default 60 gives 6 photos.
     */
    private var rotationAngle = 60f
    /**
     * Clamped to zero or more by its edit box, with no upper limit.
     */
    private var shutterDuration = 1f

    /**
     * Drives the repeat-while-held turn loop; ACTION_UP and ACTION_CANCEL remove every callback
     * and message on it, so anything else posted here would be dropped as well.
     */
    internal val turnHandler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pan360, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Manual-shoot label: a bold 24dp title in the accent colour on its own line, then a 14dp
        // gray detail line; the true flag makes the sizes density-independent.
        val manualShootTextBuilder = SpannableStringBuilder()
        val manualShootTitleStyledText = SpannableString("MANUAL SHOOT\n")
        manualShootTitleStyledText.setSpan(ForegroundColorSpan(this.getColor(R.color.colorAccent)), 0, manualShootTitleStyledText.length, 0)
        manualShootTitleStyledText.setSpan(AbsoluteSizeSpan(24, true), 0, manualShootTitleStyledText.length, 0)
        manualShootTitleStyledText.setSpan(StyleSpan(Typeface.BOLD), 0, manualShootTitleStyledText.length, 0)
        val manualShootDetailsStyledText = SpannableString("Asks you before taking photos")
        manualShootDetailsStyledText.setSpan(ForegroundColorSpan(this.getColor(R.color.gray)), 0, manualShootDetailsStyledText.length, 0)
        manualShootDetailsStyledText.setSpan(AbsoluteSizeSpan(14, true), 0, manualShootDetailsStyledText.length, 0)

        manualShootTextBuilder.append(manualShootTitleStyledText)
        manualShootTextBuilder.append(manualShootDetailsStyledText)

        val manualShootButton = view.findViewById<Button>(R.id.pan360_config_manual_shoot_button)
        if (manualShootButton != null) {
            manualShootButton.setText(manualShootTextBuilder, TextView.BufferType.SPANNABLE)
        }
        manualShootTextBuilder.clear()


        // Read once for layout decisions; a null status counts as "not pan-tilt", so the tilt rows
        // and up/down buttons are hidden.
        val panBoxStatus = EdelStateManager.panBoxStatus

        // Only the pan-tilt mode shows the tilt pass and tilt angle rows and the up/down jog
        // buttons.
        if (panBoxStatus != null && panBoxStatus.getMode() == PanBoxMode.PanBoxMode_MotionBox_MotionBox_Pan_Tilt) {

            val tiltPassLayout: ConstraintLayout = view.findViewById(R.id.pan360_tilt_pass_layout)
            tiltPassLayout.visibility = View.VISIBLE
            val tiltAngleLayout: ConstraintLayout = view.findViewById(R.id.pan360_tilt_angle_layout)
            tiltAngleLayout.visibility = View.VISIBLE

            // Must be set before updateTiltPass below so that the per-pass label divides this
            // preset angle.
            this.tiltAngle = 74f

            val tiltPassCountTextView = view.findViewById<AppCompatTextView>(R.id.tilt_pass_count_text)
            if (tiltPassCountTextView != null) {
                try {
                    // The starting pass count comes from the layout's text; if it is not an
                    // integer the exception is swallowed and tiltPass keeps its default of 1.
                    val value = tiltPassCountTextView.text.toString().toInt()
                    this.updateTiltPass(value, this.tiltAngle)
                } catch (ex: Exception) {

                }
            }

            val tiltDownButton: ImageButton = view.findViewById(R.id.pan360_config_turndown_button)
            tiltDownButton.visibility = View.VISIBLE
            val tiltUpButton: ImageButton = view.findViewById(R.id.pan360_config_turnup_button)
            tiltUpButton.visibility = View.VISIBLE

        } else {
            // Other modes hide the tilt controls and force tiltPass to 1, so the automatic-shoot
            // total equals the plain photo count.
            val tiltPassLayout: ConstraintLayout = view.findViewById(R.id.pan360_tilt_pass_layout)
            tiltPassLayout.visibility = View.GONE
            val tiltAngleLayout: ConstraintLayout = view.findViewById(R.id.pan360_tilt_angle_layout)
            tiltAngleLayout.visibility = View.GONE

            // Also gives the automatic-shoot label its first text, because updateTiltPass calls
            // setSpans; with the defaults this reads 6 photos (360 / 60 × 1).
            this.updateTiltPass(1, this.tiltAngle)

            val tiltDownButton: ImageButton = view.findViewById(R.id.pan360_config_turndown_button)
            tiltDownButton.visibility = View.GONE
            val tiltUpButton: ImageButton = view.findViewById(R.id.pan360_config_turnup_button)
            tiltUpButton.visibility = View.GONE

        }


        //Change slide direction CW and CCW button for tilt mode.
        if (panBoxStatus != null && panBoxStatus.getMode() == PanBoxMode.PanBoxMode_MotionBox_Tilt) {
            // Tilt mode reuses the CCW and CW jog buttons with up and down icons; the touch
            // handler still sends turnCCW and turnCW for them.
            view.findViewById<ImageButton>(R.id.pan360_config_turnccw_button).setImageResource(R.drawable.tilt_up_icon)
            view.findViewById<ImageButton>(R.id.pan360_config_turncw_button).setImageResource(R.drawable.tilt_down_icon)
        } else if (panBoxStatus != null && panBoxStatus.getMode() == PanBoxMode.PanBoxMode_MotionBox_Turntable) {
            val modeView = view.findViewById<TextView>(R.id.pan360_mode_title_text)
            modeView.text = "TURNTABLE MODE"
        }

        // Takes the initial direction from the switch's current state, so it is correct even if
        // the user never toggles it.
        val slideDirectionSwitch = view.findViewById<SwitchCompat>(R.id.pan360_start_slide_direction_switch)
        if (slideDirectionSwitch.isChecked) {
            this.direction = PanBoxDirection.PanBoxDirection_CW
        } else {
            this.direction = PanBoxDirection.PanBoxDirection_CCW
        }

        val directionSwitchBox = view.findViewById<SwitchCompat>(R.id.pan360_start_slide_direction_switch)
        directionSwitchBox?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                this.direction = PanBoxDirection.PanBoxDirection_CW
            } else {
                this.direction = PanBoxDirection.PanBoxDirection_CCW
            }
        }

        // Lowers the count only while it is above 2, so this button never goes below 2: 3 becomes
        // 2, and 2 stays 2.
        val tiltPassDecreaseButton = view.findViewById<ImageButton>(R.id.tilt_pass_decrease_button)
        tiltPassDecreaseButton.setOnClickListener {
            val tiltPassCountTextView = view.findViewById<AppCompatTextView>(R.id.tilt_pass_count_text)
            if (tiltPassCountTextView != null) {
                try {
                    val value = tiltPassCountTextView.text.toString().toInt()
                    if (value > 2) {
                        this.updateTiltPass(value - 1, this.tiltAngle)
                    }
                } catch (ex: Exception) {

                }
            }
        }

        // Raises the count with no upper bound; updateTiltPass then recomputes the per-pass angle
        // and the shot total.
        val tiltPassIncreaseButton = view.findViewById<ImageButton>(R.id.tilt_pass_increase_button)
        tiltPassIncreaseButton.setOnClickListener {
            val tiltPassCountTextView = view.findViewById<AppCompatTextView>(R.id.tilt_pass_count_text)
            if (tiltPassCountTextView != null) {
                try {
                    val value = tiltPassCountTextView.text.toString().toInt()
                    this.updateTiltPass(value + 1, this.tiltAngle)
                } catch (ex: Exception) {

                }
            }
        }

        // Sends the values currently held in the fields; an edit box updates its field only when
        // it loses focus.
        val automaticShootButton = view.findViewById<Button>(R.id.pan360_config_automatic_shoot_button)
        automaticShootButton.setOnClickListener {
            EdelBluetoothManager.addCommand(EdelCommand.start360Mode(this.direction, Mode360ActionType.Mode360ActionType_AutomaticShoot, this.tiltPass.toLong(), this.rotationAngle, this.tiltAngle, this.shutterDuration))
        }
        // Same command as automatic shoot, but with the ManualShoot action type.
        manualShootButton.setOnClickListener {
            EdelBluetoothManager.addCommand(EdelCommand.start360Mode(this.direction, Mode360ActionType.Mode360ActionType_ManualShoot, this.tiltPass.toLong(), this.rotationAngle, this.tiltAngle, this.shutterDuration))
        }

        val backButton = view.findViewById<Button>(R.id.pan360_config_back_button)
        backButton.setOnClickListener {
            // Re-reads the status at click time: in turntable mode Back asks the box to leave the
            // mode via selectMode(ConfigurationNone) instead of navigating back.
            val panBoxStatusInner = EdelStateManager.panBoxStatus
            if (panBoxStatusInner != null && panBoxStatusInner.getMode() == PanBoxMode.PanBoxMode_MotionBox_Turntable) {
                EdelBluetoothManager.addCommand(EdelCommand.selectMode(PanBoxMode.PanBoxMode_ConfigurationNone))
            } else {
                this.activity?.onBackPressed()
            }
        }

        // One listener serves all four jog buttons and tells them apart by view id; it returns
        // true for every event so that the matching UP or CANCEL reaches it after DOWN.
        val onTouchListener = View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The runnable sends the command for the pressed button at once and then
                    // reposts itself, giving one command about every 200 ms while the finger stays
                    // down.
                    turnHandler.post(object : Runnable {
                        override fun run() {
                            when {
                                v.id == requireView().findViewById<ImageButton>(R.id.pan360_config_turncw_button).id -> EdelBluetoothManager.addCommand(EdelCommand.turnCW(), true)
                                v.id == requireView().findViewById<ImageButton>(R.id.pan360_config_turnccw_button).id -> EdelBluetoothManager.addCommand(EdelCommand.turnCCW(), true)
                                v.id == requireView().findViewById<ImageButton>(R.id.pan360_config_turnup_button).id -> EdelBluetoothManager.addCommand(EdelCommand.turnUp(), true)
                                v.id == requireView().findViewById<ImageButton>(R.id.pan360_config_turndown_button).id -> EdelBluetoothManager.addCommand(EdelCommand.turnDown(), true)
                            }
                            turnHandler.postDelayed(this, 200)
                        }
                    })
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Ends the loop first, then sends stopTiltTurn for the up/down buttons and
                    // stopTurn for the CW/CCW buttons.
                    turnHandler.removeCallbacksAndMessages(null)
                    if (v.id == requireView().findViewById<ImageButton>(R.id.pan360_config_turnup_button).id || v.id == requireView().findViewById<ImageButton>(R.id.pan360_config_turndown_button).id) {
                        EdelBluetoothManager.addCommand(EdelCommand.stopTiltTurn(), true)
                    } else {
                        EdelBluetoothManager.addCommand(EdelCommand.stopTurn(), true)
                    }
                    true
                }
                else -> true
            }
        }

        // Set the onTouchListener on the turn ImageButtons
        view.findViewById<ImageButton>(R.id.pan360_config_turncw_button).setOnTouchListener(onTouchListener)
        view.findViewById<ImageButton>(R.id.pan360_config_turnccw_button).setOnTouchListener(onTouchListener)
        view.findViewById<ImageButton>(R.id.pan360_config_turnup_button).setOnTouchListener(onTouchListener)
        view.findViewById<ImageButton>(R.id.pan360_config_turndown_button).setOnTouchListener(onTouchListener)

        // Applies the per-shot angle when the box loses focus, then derives the photo count from
        // it.
        val angleEdit: ExtendedEditText = requireView().findViewById(R.id.pan360_angle_edit)
        angleEdit.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                try {
                    // Parses and clamps to 0.1..360: "7.5" gives 48 photos, "0" becomes 0.1 (3600
                    // photos), "400" becomes 360 (1 photo). Text that won't parse only logs a
                    // stack trace, so the field and the other boxes stay unchanged.
                    val value: Float = java.lang.Float.parseFloat((v as ExtendedEditText).text.toString())
                    var finalValue: Float = value
                    if (value < 0.1) finalValue = 0.1f else if (value > 360) finalValue = 360f
                    v.setText(String.format(Locale.ENGLISH, "%.1f", finalValue))

                    val photoCountEdit: ExtendedEditText = requireView().findViewById(R.id.pan360_photo_count_edit)
                    // Truncates, so 50 gives 7.2 and shows 7 photos while rotationAngle stays 50;
                    // the two boxes need not match exactly.
                    val count = (360 / finalValue).toInt()
                    photoCountEdit.setText(String.format(Locale.ENGLISH, "%d", count))

                    this.rotationAngle = finalValue
                    this.setSpans(count, this.tiltPass)

                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

            }
        })

        val photoCountEdit: ExtendedEditText = requireView().findViewById(R.id.pan360_photo_count_edit)
        // Photo count box, applied on focus loss: values under 1 become 1, and the angle becomes
        // 360 / count.
        photoCountEdit.setOnFocusChangeListener(OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                try {
                    val value = (v as ExtendedEditText).text.toString().toInt()
                    val finalValue = if (value < 1) 1 else value
                    v.setText(String.format(Locale.ENGLISH, "%d", finalValue))

                    // finalValue is at least 1, so the division always has a nonzero divisor; 7
                    // gives 51.428…, shown as "51.4" but stored unrounded in rotationAngle.
                    val angle = 360f / finalValue
                    angleEdit.setText(String.format(Locale.ENGLISH, "%.1f", angle))

                    this.rotationAngle = angle
                    this.setSpans(finalValue, this.tiltPass)



                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

            }
        })

        val shootDurationEdit: ExtendedEditText = requireView().findViewById(R.id.pan360_shutter_duration_edit)
        shootDurationEdit.setOnFocusChangeListener(OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                try {
                    // Negative durations become 0 and anything larger is kept, e.g. "-2" is shown
                    // as "0.0".
                    val value: Float = java.lang.Float.parseFloat((v as ExtendedEditText).text.toString())
                    var finalValue: Float = value
                    if (value < 0) finalValue = 0f
                    v.setText(String.format(Locale.ENGLISH, "%.1f", finalValue))
                    this.shutterDuration = finalValue

                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

            }
        })

        val tiltAngleEdit: ExtendedEditText = requireView().findViewById(R.id.pan360_tilt_angle_edit)
        tiltAngleEdit.setOnFocusChangeListener(OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                try {
                    // Clamps the tilt angle to 0.1..360 like the rotation angle, then rebuilds the
                    // per-pass label through updateTiltPass using the unchanged pass count.
                    val value: Float = java.lang.Float.parseFloat((v as ExtendedEditText).text.toString())
                    var finalValue: Float = value
                    if (value < 0.1) finalValue = 0.1f else if (value > 360) finalValue = 360f
                    v.setText(String.format(Locale.ENGLISH, "%.1f", finalValue))

                    this.tiltAngle = finalValue
                    this.updateTiltPass(this.tiltPass, finalValue)
                    val photoCount = (360 / this.rotationAngle).toInt()
                    this.setSpans(photoCount, this.tiltPass)

                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

            }
        })

        // Seeds the boxes from the field defaults; setting text does not trigger the focus
        // listeners, so the fields keep these values until the user edits a box.
        angleEdit.setText(String.format(Locale.ENGLISH, "%.1f", this.rotationAngle))
        val photoCount = (360f / this.rotationAngle).toInt()
        photoCountEdit.setText(String.format(Locale.ENGLISH, "%d", photoCount))
        shootDurationEdit.setText(String.format(Locale.ENGLISH, "%.1f", this.shutterDuration))
        tiltAngleEdit.setText(String.format(Locale.ENGLISH, "%.1f", this.tiltAngle))


    }

    /**
     * Stores the pass count and shows it, shows tiltAngle / tiltPass rounded to whole degrees (74
     * over 3 passes gives 24.67, shown as "25°"), and refreshes the shot total. It needs the view
     * to exist, because requireView throws otherwise.
     */
    private fun updateTiltPass(tiltPass: Int, tiltAngle: Float) {
        this.tiltPass = tiltPass

        val tiltPassCountTextView = this.requireView().findViewById<AppCompatTextView>(R.id.tilt_pass_count_text)
        if (tiltPassCountTextView != null) {
            tiltPassCountTextView.setText(String.format("%d", tiltPass))
        }

        val tiltAngleTextView = this.requireView().findViewById<AppCompatTextView>(R.id.tilt_angle_text)
        if (tiltAngleTextView != null) {
            val tiltAnglePerPass = tiltAngle / tiltPass
            tiltAngleTextView.setText(String.format("(%.0f\u00b0 of tilt per pass)", tiltAnglePerPass))
        }

        val photoCount = (360 / this.rotationAngle).toInt()
        this.setSpans(photoCount, tiltPass)
    }

    /**
     * Rebuilds the automatic-shoot label as "AUTOMATIC SHOOT" followed by "Automatically takes all
     * N photos", where N = photoCount × tiltPass is drawn in the accent colour, e.g. 6 photos × 3
     * passes gives 18.
     */
    private fun setSpans(photoCount: Int, tiltPass: Int) {

        val automaticShootTextBuilder = SpannableStringBuilder()
        val automaticShootTitleStyledText = SpannableString("AUTOMATIC SHOOT\n")
        val automaticShootColorAccent = this.getColor(R.color.colorAccent)
        automaticShootTitleStyledText.setSpan(ForegroundColorSpan(automaticShootColorAccent), 0, automaticShootTitleStyledText.length, 0)
        automaticShootTitleStyledText.setSpan(AbsoluteSizeSpan(24, true), 0, automaticShootTitleStyledText.length, 0)
        automaticShootTitleStyledText.setSpan(StyleSpan(Typeface.BOLD), 0, automaticShootTitleStyledText.length, 0)

        val automaticShootDetailsStyledText = SpannableString("Automatically takes all ")
        val automaticShootDetailsStyledText2 = SpannableString(" photos")
        val automaticShootDetailsPhotoCount = SpannableString(String.format(Locale.ENGLISH, "%d", photoCount * tiltPass))

        val automaticShootColor = this.getColor(R.color.gray)

        automaticShootDetailsStyledText.setSpan(ForegroundColorSpan(automaticShootColor), 0, automaticShootDetailsStyledText.length, 0)
        automaticShootDetailsStyledText.setSpan(AbsoluteSizeSpan(14, true), 0, automaticShootDetailsStyledText.length, 0)

        automaticShootDetailsStyledText2.setSpan(ForegroundColorSpan(automaticShootColor), 0, automaticShootDetailsStyledText2.length, 0)
        automaticShootDetailsStyledText2.setSpan(AbsoluteSizeSpan(14, true), 0, automaticShootDetailsStyledText2.length, 0)

        automaticShootDetailsPhotoCount.setSpan(ForegroundColorSpan(automaticShootColorAccent), 0, automaticShootDetailsPhotoCount.length, 0)
        automaticShootDetailsPhotoCount.setSpan(AbsoluteSizeSpan(14, true), 0, automaticShootDetailsPhotoCount.length, 0)

        automaticShootTextBuilder.append(automaticShootTitleStyledText)
        automaticShootTextBuilder.append(automaticShootDetailsStyledText)
        automaticShootTextBuilder.append(automaticShootDetailsPhotoCount)
        automaticShootTextBuilder.append(automaticShootDetailsStyledText2)

        val automaticShootButton = this.requireView().findViewById<Button>(R.id.pan360_config_automatic_shoot_button)
        if (automaticShootButton != null) {
            automaticShootButton.setText(automaticShootTextBuilder, TextView.BufferType.SPANNABLE)
        }
        automaticShootTextBuilder.clear()
    }

    override fun refresh() {
        // Returns early when there is no status yet; otherwise nothing further is done here.
        if (EdelStateManager.panBoxStatus == null) {
            return
        }
    }

    override fun getFragmentType(): EdelFragmentType {
        return EdelFragmentType.EDEL_FRAGMENT_TYPE_PAN360
    }

    /**
     * Attaching to a host that does not implement OnFragmentInteractionListener fails at once with
     * a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            this.mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Returns 0, a fully transparent colour int, when the fragment has no context, instead of
     * throwing.
     */
    @ColorInt
    private fun getColor(@ColorRes resourceId: Int): Int {
        val context = context ?: return 0
        return ContextCompat.getColor(context, resourceId)
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference taken in onAttach.
        this.mListener = null
    }
}
