/*
 * Drives the main control screen of a connected motion device. Button handlers queue commands
 * through EdelBluetoothManager. Slider, text-field and speed inputs write into the shared
 * EdelStateManager singleton and then call updateDurationValue, which recomputes the displayed
 * slide time with libPanBox. Device status flows the other way: refresh reads
 * EdelStateManager.panBoxStatus and repaints the point buttons, the GO/STOP label, the progress
 * bars and the mode-dependent views. Several handlers toggle between an action and stop by
 * checking the current state together with lastCommandType, which they update after each command
 * they queue.
 */
package com.lornetec.motionbox.fragments

import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.lornetec.motionbox.EdelFragmentCommand
import com.lornetec.motionbox.EdelStateManager
import com.lornetec.motionbox.R
import com.lornetec.motionbox.bluetooth.EdelBluetoothManager
import com.lornetec.motionbox.bluetooth.EdelCommand
import com.lornetec.motionbox.bluetooth.EdelCommandType
import com.lornetec.motionbox.components.ExtendedEditText
import com.lornetec.motionbox.components.HorizontalSeekBar
import com.lornetec.motionbox.components.ManualSlideView
import com.lornetec.motionbox.components.TargetView
import com.lornetec.motionbox.lib.PanBoxAction
import com.lornetec.motionbox.lib.PanBoxMode
import com.lornetec.motionbox.lib.PanBoxState
import com.lornetec.motionbox.lib.SlideDetails
import com.lornetec.motionbox.lib.libPanBox
import com.lornetec.motionbox.listeners.OnFragmentInteractionListener
import com.lornetec.motionbox.util.SizeAnimation

import java.util.Locale

/**
 * Main screen fragment: A/B point controls, slide controls and the slide duration display.
 * Activities that contain this fragment must implement the
 * [OnFragmentInteractionListener] interface
 * to handle interaction events.
 */
class MainFragment : EdelFragment() {

    /**
     * Set in onAttach and cleared in onDetach; every use goes through ?., so interactions after
     * detach are silently dropped.
     */
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Scratch buffers handed to libPanBox_startSlide on every duration estimate. They are kept as
     * fields so each recalculation reuses the same arrays; this class never reads their contents
     * afterwards.
     */
    private val tempPtr = ShortArray(256) { 0 }
    private val tempLen = ShortArray(1) {0}

    /**
     * Lets code working with EdelFragment tell that this instance is the main screen.
     */
    override fun getFragmentType() : EdelFragmentType {
        return EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    /**
     * Queues version and motor info requests first, then wires every control. It then seeds the
     * idle times and the speed display from the inflated views. Finally it paints the duration and
     * status once, so the screen is consistent before the first status or slide update arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (EdelBluetoothManager).addCommand(EdelCommand.getVersionInfo())

        (EdelBluetoothManager).addCommand(EdelCommand.getMotorInfo())

        // A tap on A toggles only when A is stored. If the device is positioning because of this
        // screen's own RECALL_A, the tap queues stop; otherwise it queues a recall to A. For
        // example, a tap during a RECALL_B move queues RECALL_A rather than stop, because
        // lastCommandType does not match.
        view.findViewById<ImageButton>(R.id.set_a_button)?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val bluetoothManager = EdelBluetoothManager
                val stateManager = EdelStateManager
                val status = stateManager.panBoxStatus
                // Point flags arrive as numbers, and only a value of exactly 1 counts as set.
                if (status != null && status.isPointA_set.toInt() == 1) {
                    if(status.state == PanBoxState.PanBoxState_Positioning && stateManager.lastCommandType == EdelCommandType.RECALL_A) {
                        bluetoothManager.addCommand(EdelCommand.stop(), true)
                        stateManager.lastCommandType = EdelCommandType.STOP
                    } else {
                        bluetoothManager.addCommand(EdelCommand.recallA(), true)
                        stateManager.lastCommandType = EdelCommandType.RECALL_A
                    }
                } else {
                    Toast.makeText(context, "A point must be set.", Toast.LENGTH_SHORT).show()
                }
            }

        })

        // A long press stores the current position as A, unless B is set and the position lies
        // within 20 units of endPosition. For example, position 1010 with endPosition 1000 gives a
        // distance of 10, which is less than 20, so it is refused. Returning true consumes the
        // press, so no click follows it.
        view.findViewById<ImageButton>(R.id.set_a_button)?.setOnLongClickListener(object : View.OnLongClickListener {

            override fun onLongClick(v: View?): Boolean {

                val status = EdelStateManager.panBoxStatus

                // With no status received yet, the press sends nothing and shows no message.
                if (status != null) {
                    if (status.isPointB_set.toInt() == 1 && Math.abs(status.position - EdelStateManager.endPosition) < 20)
                        Toast.makeText(context, "Point too close to B point.", Toast.LENGTH_SHORT).show()
                    else
                        EdelBluetoothManager.addCommand(EdelCommand.setAPosition(), false)
                }

                return true
            }

        })

        // Mirror of the A tap for point B, keyed on RECALL_B, so a running recall to A is replaced
        // by a recall to B rather than stopped.
        view.findViewById<ImageButton>(R.id.set_b_button)?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val bluetoothManager = EdelBluetoothManager
                val stateManager = EdelStateManager
                val status = stateManager.panBoxStatus
                if (status != null && status.isPointB_set.toInt() == 1) {
                    if(status.state == PanBoxState.PanBoxState_Positioning && stateManager.lastCommandType == EdelCommandType.RECALL_B) {
                        bluetoothManager.addCommand(EdelCommand.stop(), true)
                        stateManager.lastCommandType = EdelCommandType.STOP
                    } else {
                        bluetoothManager.addCommand(EdelCommand.recallB(), true)
                        stateManager.lastCommandType = EdelCommandType.RECALL_B
                    }
                } else {
                    Toast.makeText(context, "B point must be set.", Toast.LENGTH_SHORT).show()
                }
            }

        })

        // Mirror of the A long press: B is refused within 20 units of startPosition when A is set.
        view.findViewById<ImageButton>(R.id.set_b_button)?.setOnLongClickListener(object : View.OnLongClickListener {

            override fun onLongClick(v: View?): Boolean {

                val status = EdelStateManager.panBoxStatus

                if (status != null) {
                    if (status.isPointA_set.toInt() == 1 && Math.abs(status.position - EdelStateManager.startPosition) < 20)
                        Toast.makeText(context, "Point too close to A point.", Toast.LENGTH_SHORT).show()
                    else
                        EdelBluetoothManager.addCommand(EdelCommand.setBPosition(), false)
                }

                return true
            }

        })

        // Needs both points. It starts a single slide only from the idle state; in any other
        // state, including positioning, the tap queues stop instead.
        view.findViewById<Button>(R.id.go_button)?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val bluetoothManager = EdelBluetoothManager
                val stateManager = EdelStateManager
                val status = stateManager.panBoxStatus
                if (status != null && status.isPointA_set.toInt() == 1 && status.isPointB_set.toInt() == 1) {

                    // Only these five modes pass true to the slide command; any other mode, such
                    // as plain MotionBox pan, passes false.
                    val runAccelerometerForTilt = status.mode == PanBoxMode.PanBoxMode_MotionBox_MotionBox_Pan_Tilt
                            || status.mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Tilt_Slide
                            || status.mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Pan_Slide
                            || status.mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Pan_Slide
                            || status.mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide

                    if (status.state == PanBoxState.PanBoxState_Idle) {
                        bluetoothManager.addCommand(EdelCommand.slide(runAccelerometerForTilt), true)
                        stateManager.lastCommandType = EdelCommandType.SLIDE
                    } else {
                        bluetoothManager.addCommand(EdelCommand.stop(), true)
                        stateManager.lastCommandType = EdelCommandType.STOP
                    }
                } else {
                    Toast.makeText(context, "Both A and B points must be set to use this feature.", Toast.LENGTH_SHORT).show()
                }
            }

        })

        // Same gating and toggling as the GO tap, but it starts a looping slide and records
        // SLIDE_LOOP.
        view.findViewById<Button>(R.id.go_button)?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                val bluetoothManager = EdelBluetoothManager
                val stateManager = EdelStateManager
                val status = stateManager.panBoxStatus
                if (status != null && status.isPointA_set.toInt() == 1 && status.isPointB_set.toInt() == 1) {

                    val runAccelerometerForTilt = status.mode == PanBoxMode.PanBoxMode_MotionBox_MotionBox_Pan_Tilt
                            || status.mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Tilt_Slide
                            || status.mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Pan_Slide
                            || status.mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Pan_Slide
                            || status.mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide

                    if (status.state == PanBoxState.PanBoxState_Idle) {
                        bluetoothManager.addCommand(EdelCommand.slideLoop(runAccelerometerForTilt), true)
                        stateManager.lastCommandType = EdelCommandType.SLIDE_LOOP
                    } else {
                        bluetoothManager.addCommand(EdelCommand.stop(), true)
                        stateManager.lastCommandType = EdelCommandType.STOP
                    }
                } else {
                    Toast.makeText(context, "Both A and B points must be set to use this feature.", Toast.LENGTH_SHORT).show()
                }

                return true
            }

        })

        // Asks for confirmation before selecting the no-configuration mode. CANCEL has a null
        // listener, so it only closes the dialog and sends nothing.
        view.findViewById<Button>(R.id.main_menu_button)?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                val builder = AlertDialog.Builder(context)
                builder.setTitle("Caution")
                builder.setMessage("Going back to main menu clears all preset A and B points in your setup. Do you accept?")
                builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {

                    // Dismisses the dialog first, then queues the mode change.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()

                        (EdelBluetoothManager).addCommand(EdelCommand.selectMode(PanBoxMode.PanBoxMode_ConfigurationNone), false)
                    }

                })

                builder.setNegativeButton("CANCEL", null)

                val dialog = builder.create()
                dialog.show()
            }

        })

        view.findViewById<Button>(R.id.settings_button)?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // How settings are opened is decided by the hosting activity.
                mListener?.onFragmentInteraction(EdelFragmentCommand.OPEN_SETTINGS)
            }

        })

        // The lower thumb becomes the ease-in value, and the gap between the upper thumb and 1
        // becomes the ease-out value. For example, thumbs at 0.2 and 0.7 give accelerationIn 0.2
        // and accelerationOut 0.3.
        view.findViewById<CrystalRangeSeekbar>(R.id.easing_seekbar)?.setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {

            override fun valueChanged(minValue: Number, maxValue: Number) {
                val manager = EdelStateManager
                manager.accelerationIn = minValue.toFloat()
                manager.accelerationOut = 1f - maxValue.toFloat()

                updateDurationValue(manager)
            }

        })

        // Only non-empty text updates idleStart, so clearing the field keeps the previous value,
        // and the duration is recomputed at once.
        view.findViewById<ExtendedEditText>(R.id.left_idle_edit)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val manager = EdelStateManager
                if ((s?.length ?: 0) > 0) {
                    manager.idleStart = Integer.parseInt(s.toString())
                    updateDurationValue(manager)
                }
            }
        })

        // Same handling as the left field, writing idleEnd.
        view.findViewById<ExtendedEditText>(R.id.right_idle_edit)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val manager = EdelStateManager
                if ((s?.length ?: 0) > 0) {
                    manager.idleEnd = Integer.parseInt(s.toString())
                    updateDurationValue(manager)
                }
            }
        })

        // Seeds both idle values from the text the fields hold at creation, because the watchers
        // above fire only on later edits.
        run {
            val manager = EdelStateManager
            manager.idleStart = Integer.parseInt(view.findViewById<ExtendedEditText>(R.id.left_idle_edit)?.text?.toString())
            manager.idleEnd = Integer.parseInt(view.findViewById<ExtendedEditText>(R.id.right_idle_edit)?.text?.toString())
        }

        // Needs both points. It then asks the host to stop first and only afterwards to switch to
        // timelapse, in that order.
        view.findViewById<ImageButton>(R.id.timelapse_button)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val status = EdelStateManager.panBoxStatus
                if (status == null || status.isPointA_set.toInt() != 1 || status.isPointB_set.toInt() != 1)
                    Toast.makeText(context, "Please set A and B points", Toast.LENGTH_SHORT).show()
                else {
                    mListener?.onFragmentInteraction(EdelFragmentCommand.STOP)
                    mListener?.onFragmentInteraction(EdelFragmentCommand.CONVERT_TO_TIMELAPSE)
                }
            }
        })

        // Same check and order as the timelapse button, switching to stop motion.
        view.findViewById<ImageButton>(R.id.stop_motion_button)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val status = EdelStateManager.panBoxStatus
                if (status == null || status.isPointA_set.toInt() != 1 || status.isPointB_set.toInt() != 1)
                    Toast.makeText(context, "Please set A and B points", Toast.LENGTH_SHORT).show()
                else {
                    mListener?.onFragmentInteraction(EdelFragmentCommand.STOP)
                    mListener?.onFragmentInteraction(EdelFragmentCommand.CONVERT_TO_STOP_MOTION)
                }
            }
        })

        // Unlike the two conversions above, this button checks no points before asking for stop
        // and the 360 mode.
        view.findViewById<ImageButton>(R.id.mode_360_button)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mListener?.onFragmentInteraction(EdelFragmentCommand.STOP)
                mListener?.onFragmentInteraction(EdelFragmentCommand.MODE_360)
            }
        })

        // Bar progress is read on a 0 to 100 scale and stored as a fraction clamped to 0..1. For
        // example, 57.3 is stored as 0.573 and shown as 57.3, while 120 is stored as 1 and shown
        // as 100.0.
        view.findViewById<HorizontalSeekBar>(R.id.speed_seek_bar)?.setOnProgressChangedListener(object : HorizontalSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(seekBar: HorizontalSeekBar?, progress: Float) {
                EdelStateManager.speed = progress / 100f

                if (EdelStateManager.speed > 1f) {
                    EdelStateManager.speed = 1f
                } else if (EdelStateManager.speed < 0) {
                    EdelStateManager.speed = 0f
                }

                // The English locale keeps a period as the decimal mark, so the focus handler
                // below can parse the text back with toFloat.
                view.findViewById<ExtendedEditText>(R.id.speed_value_text)?.setText(String.format(Locale.ENGLISH, "%.1f", EdelStateManager.speed * 100f))

                updateDurationValue(EdelStateManager)
            }

        })

        // Typed speed is applied only when the field loses focus. The text is read as a
        // percentage, and unparsable text falls back to the stored speed. The value is clamped to
        // 0..1, and both the text and the bar are rewritten. For example, typing 250 shows 100.0.
        view.findViewById<ExtendedEditText>(R.id.speed_value_text)?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if(!hasFocus) {
                    var speed: Float
                    try {
                        if(view.findViewById<ExtendedEditText>(R.id.speed_value_text) != null) {
                            val speedText = view.findViewById<ExtendedEditText>(R.id.speed_value_text).text.toString()
                            speed = speedText.trim().toFloat() / 100f
                        } else {
                            speed = EdelStateManager.speed
                        }
                    } catch (exp: NumberFormatException) {
                        speed = EdelStateManager.speed
                    }

                    val normalisedSpeed = if (speed > 1f) {
                        1f
                    } else if (speed < 0) {
                        0f
                    } else {
                        speed
                    }

                    view.findViewById<ExtendedEditText>(R.id.speed_value_text)?.setText(String.format(Locale.ENGLISH, "%.1f", normalisedSpeed * 100f))

                    // This handler never writes EdelStateManager.speed itself; the typed value
                    // reaches it only if setProgress notifies the progress listener above.
                    view.findViewById<HorizontalSeekBar>(R.id.speed_seek_bar)?.setProgress(normalisedSpeed * 100f)
                }
            }

        })

        // Shows the current stored speed on the bar and in the text, both on the same 0 to 100
        // scale.
        view.findViewById<HorizontalSeekBar>(R.id.speed_seek_bar)?.setProgress(EdelStateManager.speed * 100f)
        view.findViewById<ExtendedEditText>(R.id.speed_value_text)?.setText(String.format(Locale.ENGLISH, "%.1f", EdelStateManager.speed * 100f))

        // On slide received, set text of the timer
        (EdelStateManager).slideInfo.observe(viewLifecycleOwner, Observer<SlideDetails> { slideDetails ->
            if (slideDetails != null) {
                // Null updates are ignored. The slide details act only as a trigger; the duration
                // is recomputed from the state manager, not from the details themselves.
                updateDurationValue(EdelStateManager)
            }
        })

        // Initial duration text, which reads "- sec" until both points are known to be set.
        updateDurationValue(EdelStateManager)

        refresh()
    }

    /**
     * Shows a non-cancelable offer dialog unless the SETTINGS preference flag is already true. The
     * upgrade and not-interested buttons set the flag, so the dialog is not shown again. The later
     * and learn-more buttons only dismiss, so it appears again on the next call.
     */
    private fun showSlideModuleUpgradeFormDialog(
        inflater: LayoutInflater,
        view: View?
    ) {
        val activity = activity ?: throw NullPointerException()
        val sharedPreferences = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
        if (!sharedPreferences.getBoolean("isHeadOneUpgradeDialogShowed", false)) {
            val builder = AlertDialog.Builder(context)
            builder.setCancelable(false)
            val alertView = inflater.inflate(R.layout.head_one_dialog_view,  view as ViewGroup, false)
            builder.setView(alertView)
            val alertDialog = builder.create()

            val upgradeFormButton = alertView.findViewById<Button>(R.id.button1)
            upgradeFormButton.setOnClickListener { v ->
                alertDialog.dismiss()
                // The flag is saved with apply, which writes in the background, before the browser
                // intent starts.
                sharedPreferences.edit().putBoolean("isHeadOneUpgradeDialogShowed", true).apply()
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://forms.example/to/upgrade-form")
                startActivity(intent)
            }
            val notInterestedButton = alertView.findViewById<Button>(R.id.button2)
            notInterestedButton.setOnClickListener { v ->
                sharedPreferences.edit().putBoolean("isHeadOneUpgradeDialogShowed", true).apply()
                alertDialog.dismiss()
            }
            val laterButton = alertView.findViewById<Button>(R.id.button3)
            laterButton.setOnClickListener { v -> alertDialog.dismiss() }
            val learnMoreButton = alertView.findViewById<Button>(R.id.button4)
            learnMoreButton.setOnClickListener { v ->
                alertDialog.dismiss()
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://store.example/products/headone")
                startActivity(intent)
            }

            alertDialog.show()
        }
    }

    /**
     * Asks libPanBox_startSlide to plan an A-to-B slide from the stored positions, speed, easing
     * and idle times, and reads the estimate back through the one-element duration array. Both
     * idle times are then added, so a 10.5 estimate with idles of 2 and 3 gives 15.5. The estimate
     * is computed even when the points are not set, but it is not shown then.
     */
    private fun updateDurationValue(stateManager: EdelStateManager) {
        val duration = FloatArray(1)
        libPanBox.libPanBox_startSlide(
                tempPtr,
                tempLen,
                stateManager.startPosition.toInt(),
                stateManager.endPosition.toInt(),
                stateManager.speed,
                stateManager.accelerationIn,
                stateManager.accelerationOut,
                stateManager.idleStart,
                stateManager.idleEnd,
                PanBoxAction.PanBoxAction_A_to_B,
                duration)
        // The estimate is the move alone (the timelapse and stop-motion screens add the idles).
        duration[0] += stateManager.idleStart + stateManager.idleEnd

        // Shown only when both points are set. Values of 100 or more drop the decimal: 100.4 shows
        // "100 sec", while 42.37 shows "42.4 sec".
        val status = stateManager.panBoxStatus
        if (status != null && status.isPointA_set.toInt() == 1 && status.isPointB_set.toInt() == 1) {
            if (duration[0] >= 100) {
                view?.findViewById<TextView>(R.id.duration_value_text)?.setText(String.format(Locale.ENGLISH, "%.0f sec", duration[0]))
            } else {
                view?.findViewById<TextView>(R.id.duration_value_text)?.setText(String.format(Locale.ENGLISH, "%.1f sec", duration[0]))
            }
        } else {
            view?.findViewById<TextView>(R.id.duration_value_text)?.setText("- sec")
        }
    }

    /**
     * Overrides EdelFragment.refresh and repaints from the last known status. With no status yet,
     * it returns without touching any view.
     */
    override fun refresh() {
        val status = EdelStateManager.panBoxStatus
        if (null == status)
            return

        val state : PanBoxState = status.state
        val lastAction = status.lastPanBoxAction
        // positionPercentage divided by 100 gives a signed fraction whose sign picks which bar
        // grows. For example, -40 gives -0.4 and fills the B-to-A background to 40 percent of the
        // GO button's width.
        var motorPercentage = status.positionPercentage / 100f

        // The four slide-module modes show the 1D manual view and the target view; every other
        // mode shows the 2D view and hides the target view.
        if (status.mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Pan_Slide
                || status.mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide
                || status.mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Pan_Slide
                || status.mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Tilt_Slide) {
            view?.findViewById<ManualSlideView>(R.id.manual_slide_view_2d)?.setVisibility(View.GONE)
            view?.findViewById<ManualSlideView>(R.id.manual_slide_view_1d)?.setVisibility(View.VISIBLE)
            view?.findViewById<TargetView>(R.id.target_view)?.setVisibility(View.VISIBLE)
        } else {
            view?.findViewById<ManualSlideView>(R.id.manual_slide_view_2d)?.setVisibility(View.VISIBLE)
            view?.findViewById<ManualSlideView>(R.id.manual_slide_view_1d)?.setVisibility(View.GONE)
            view?.findViewById<TargetView>(R.id.target_view)?.setVisibility(View.GONE)
        }

        // The 360 button is shown only in the three MotionBox pan, tilt and pan-tilt modes.
        if (status.mode == PanBoxMode.PanBoxMode_MotionBox_MotionBox_Pan_Tilt
                || status.mode == PanBoxMode.PanBoxMode_MotionBox_Pan
                || status.mode == PanBoxMode.PanBoxMode_MotionBox_Tilt) {
            view?.findViewById<ImageButton>(R.id.mode_360_button)?.setVisibility(View.VISIBLE)
        } else {
            view?.findViewById<ImageButton>(R.id.mode_360_button)?.setVisibility(View.GONE)
        }

        // Point button icons change only while idle, so during positioning or sliding they keep
        // whatever they last showed.
        if (state == PanBoxState.PanBoxState_Idle) {
            if (status.isPointA_set.toInt() == 1) {
                view?.findViewById<ImageButton>(R.id.set_a_button)?.setBackgroundResource(R.drawable.active_gradient_background)
                view?.findViewById<ImageButton>(R.id.set_a_button)?.setImageResource(R.drawable.point_a_active)
            } else {
                view?.findViewById<ImageButton>(R.id.set_a_button)?.setBackgroundResource(R.drawable.button_background_gradient)
                view?.findViewById<ImageButton>(R.id.set_a_button)?.setImageResource(R.drawable.point_a_idle)
            }

            if (status.isPointB_set.toInt() == 1) {
                view?.findViewById<ImageButton>(R.id.set_b_button)?.setBackgroundResource(R.drawable.active_gradient_background)
                view?.findViewById<ImageButton>(R.id.set_b_button)?.setImageResource(R.drawable.point_b_active)
            } else {
                view?.findViewById<ImageButton>(R.id.set_b_button)?.setBackgroundResource(R.drawable.button_background_gradient)
                view?.findViewById<ImageButton>(R.id.set_b_button)?.setImageResource(R.drawable.point_b_idle)
            }
        }

        // While sliding, one background is reset to zero width and the other animates to the
        // position fraction of the GO button's current width. Outside sliding, both backgrounds
        // are reset.
        if (state == PanBoxState.PanBoxState_Sliding) {
            if (motorPercentage >= 0) {
                // Changing the width inside the layout params does not relayout on its own;
                // passing them back through setLayoutParams requests the layout pass.
                view?.findViewById<View>(R.id.go_button_btoa_background)?.layoutParams?.width = 0
                if (null != view?.findViewById<View>(R.id.go_button_btoa_background)) {
                    view?.findViewById<View>(R.id.go_button_btoa_background)?.setLayoutParams(
                            view?.findViewById<View>(R.id.go_button_btoa_background)?.layoutParams
                    )
                }
                view?.findViewById<View>(R.id.go_button_atob_background)?.let { background ->
                    background.startAnimation(
                            SizeAnimation(
                                    background,
                                    ((view?.findViewById<Button>(R.id.go_button)?.width ?: 0) * motorPercentage).toInt(),
                                    SizeAnimation.Type.WIDTH,
                                    150
                            )
                    )
                }
            } else {
                view?.findViewById<View>(R.id.go_button_atob_background)?.layoutParams?.width = 0
                if (null != view?.findViewById<View>(R.id.go_button_atob_background)) {
                    view?.findViewById<View>(R.id.go_button_atob_background)?.setLayoutParams(
                            view?.findViewById<View>(R.id.go_button_atob_background)?.layoutParams
                    )
                }
                view?.findViewById<View>(R.id.go_button_btoa_background)?.let { background ->
                    background.startAnimation(
                            SizeAnimation(
                                    background,
                                    ((view?.findViewById<Button>(R.id.go_button)?.width ?: 0) * -motorPercentage).toInt(),
                                    SizeAnimation.Type.WIDTH,
                                    150
                            )
                    )
                }
            }
        } else {
            // Outside a slide, both progress backgrounds are collapsed, so no stale fill remains
            // after a stop.
            view?.findViewById<View>(R.id.go_button_btoa_background)?.layoutParams?.width = 0
            if (null != view?.findViewById<View>(R.id.go_button_btoa_background)) {
                view?.findViewById<View>(R.id.go_button_btoa_background)?.setLayoutParams(
                        view?.findViewById<View>(R.id.go_button_btoa_background)?.layoutParams
                )
            }
            view?.findViewById<View>(R.id.go_button_atob_background)?.layoutParams?.width = 0
            if (null != view?.findViewById<View>(R.id.go_button_atob_background)) {
                view?.findViewById<View>(R.id.go_button_atob_background)?.setLayoutParams(
                        view?.findViewById<View>(R.id.go_button_atob_background)?.layoutParams
                )
            }
        }

        // The label shows STOP in both moving states, matching the GO handler, which queues stop
        // in any non-idle state.
        if (state == PanBoxState.PanBoxState_Sliding || state == PanBoxState.PanBoxState_Positioning) {
            view?.findViewById<Button>(R.id.go_button)?.setText("STOP")
        } else {
            view?.findViewById<Button>(R.id.go_button)?.setText("GO")
        }

        // Both manual views receive the full status even while hidden, so they are already current
        // when a mode change makes them visible.
        view?.findViewById<TargetView>(R.id.target_view)?.updateView(status.mode, status.targetLearnState)

        view?.findViewById<ManualSlideView>(R.id.manual_slide_view_2d)?.updateView(status)

        view?.findViewById<ManualSlideView>(R.id.manual_slide_view_1d)?.updateView(status)
    }

    /**
     * Fails with RuntimeException when the host does not implement the listener, so every
     * forwarded command reaches the activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment drops its reference to the detached activity.
        mListener = null
    }
}
