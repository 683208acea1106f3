/*
 * Runs a stop-motion control screen: three buttons queue capture commands or ask the host to stop,
 * and refresh() redraws the buttons and progress from the status held in EdelStateManager.
 * Capture-next and abort need two taps: the first tap sets a flag and shows a "sure" image, and
 * the second tap acts. The click listeners and refresh() share the flags nextClicked,
 * captureNextClicked and abortClicked, so refresh() does not re-enable a button while a
 * confirmation is pending or just after a capture. Delayed runnables on two Handlers clear these
 * flags after 250 ms and 3000 ms. The host activity must implement OnFragmentInteractionListener,
 * which onAttach checks.
 */
package com.lornetec.motionbox.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lornetec.motionbox.EdelFragmentCommand
import com.lornetec.motionbox.EdelStateManager
import com.lornetec.motionbox.R
import com.lornetec.motionbox.bluetooth.EdelBluetoothManager
import com.lornetec.motionbox.bluetooth.EdelCommand
import com.lornetec.motionbox.lib.PanBoxGeneralStatus
import com.lornetec.motionbox.lib.PanBoxState
import com.lornetec.motionbox.lib.StopmotionStatus
import com.lornetec.motionbox.listeners.OnFragmentInteractionListener
import java.util.Locale

class StopMotionFragment : EdelFragment() {
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Set by the first tap on capture-next; while true, refresh() does not reactivate
     * capture-next, so its "sure" image stays on screen.
     */
    var nextClicked = false
    /**
     * True for 250 ms after a confirmed capture-next; during that window refresh() leaves both
     * capture buttons disabled, so a status update arriving right away cannot re-enable them.
     */
    var captureNextClicked = false
    /**
     * Set by the first abort tap and cleared by abortHandler after 3000 ms unless a second tap
     * comes first.
     */
    var abortClicked = false

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * is kept apart from clickHandler so that removeCallbacksAndMessages(null) cancels only the
     * abort reset.
     */
    val abortHandler = Handler()

    override fun getFragmentType() = EdelFragmentType.EDEL_FRAGMENT_TYPE_STOP_MOTION

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_stop_motion, container,
            false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val captureNext = requireView().findViewById<ImageButton?>(R.id.capture_next_button)
        if (captureNext != null) {
            captureNext.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Second tap: the capture was confirmed, so the confirmation is cleared and
                    // the command is queued.
                    if (nextClicked) {
                        nextClicked = false
                        EdelBluetoothManager.addCommand(EdelCommand.captureAndGoNext(), false)
                        val stay = requireView().findViewById<ImageButton?>(R.id.capture_stay_button)
                        if (stay != null) {
                            // Both capture buttons are disabled until a later refresh() re-enables
                            // them once the state allows it.
                            inactive(stay, R.drawable.capture_stay_inactive)
                        }
                        val captureNext =
                            requireView().findViewById<ImageButton?>(R.id.capture_next_button)
                        if (captureNext != null) {
                            inactive(captureNext, R.drawable.capture_next_inactive)
                        }
                        captureNextClicked = true
                        // After 250 ms refresh() may reactivate the buttons again; clickHandler is
                        // a property initialised at construction, so it exists before any click
                        // arrives.
                        clickHandler.postDelayed(object : Runnable {
                            override fun run() {
                                captureNextClicked = false
                            }
                        }, 250)
                    } else {
                        // First tap only arms the confirmation and swaps in the "sure" image; no
                        // command is sent yet.
                        nextClicked = true
                        val captureNext2 =
                            requireView().findViewById<ImageButton?>(R.id.capture_next_button)
                        if (captureNext2 != null) {
                            captureNext2.setImageResource(R.drawable.capture_next_sure)
                        }
                    }
                }
            })
        }

        val captureStay = requireView().findViewById<ImageButton?>(R.id.capture_stay_button)
        if (captureStay != null) {
            captureStay.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A capture-stay also cancels any pending capture-next confirmation and
                    // restores that button's normal image.
                    EdelBluetoothManager.addCommand(EdelCommand.captureAndStay(), false)
                    nextClicked = false
                    val captureNext2 =
                        requireView().findViewById<ImageButton?>(R.id.capture_next_button)
                    if (captureNext2 != null) {
                        captureNext2.setImageResource(R.drawable.capturegobutton)
                    }
                }
            })
        }

        val stopMotionAbort = requireView().findViewById<ImageButton?>(R.id.stop_motion_abort)
        if (stopMotionAbort != null) {
            stopMotionAbort.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (abortClicked) {
                        // The pending 3-second reset is cancelled before STOP is sent;
                        // abortClicked stays true, so the call below keeps the "sure" image.
                        abortHandler.removeCallbacksAndMessages(null)
                        val listener: OnFragmentInteractionListener? = mListener
                        listener?.onFragmentInteraction(EdelFragmentCommand.STOP)
                    } else {
                        abortClicked = true
                        // If no second tap comes within 3000 ms, the abort is disarmed and its
                        // normal image returns.
                        abortHandler.postDelayed(object : Runnable {
                            override fun run() {
                                abortClicked = false
                                updateAbortButton()
                            }
                        }, 3000)
                    }
                    // Runs in both branches; after a first tap it shows the "sure" image because
                    // abortClicked is now true.
                    updateAbortButton()
                }
            })
        }
    }

    // The pending abort reset would otherwise fire on a screen that is gone.
    override fun onDestroyView() {
        abortHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    val clickHandler = Handler()

    /**
     * Chooses the abort image from abortClicked alone, so it can be called after any change to
     * that flag.
     */
    fun updateAbortButton() {
        if (abortClicked) {
            val abort = requireView().findViewById<ImageButton?>(R.id.stop_motion_abort)
            if (abort != null) {
                abort.setImageResource(R.drawable.timelapseprogress_abortsurebutton)
            }
        } else {
            val abort = requireView().findViewById<ImageButton?>(R.id.stop_motion_abort)
            if (abort != null) {
                abort.setImageResource(R.drawable.timelapseprogress_abortbutton)
            }
        }
    }

    /**
     * For example, with framesPerSecond 12, shotCounterUntil 30 and shotCounterTotalPlanned 120,
     * this shows "12", "30", " / 120", "2.5 sec" (30 / 12), "PROGRESS: %25", and a bar weight of
     * 0.25.
     */
    private fun updateUI(status: StopmotionStatus) {
        val fps = requireView().findViewById<TextView?>(R.id.stop_motion_fps_value)
        if (fps != null) {
            fps.text = String.format(Locale.ENGLISH, "%.0f", status.framesPerSecond)
        }
        val current = requireView().findViewById<TextView?>(R.id.stop_motion_frame_current)
        if (current != null) {
            current.text = String.format(Locale.ENGLISH, "%d", status.shotCounterUntil)
        }
        val total = requireView().findViewById<TextView?>(R.id.stop_motion_frame_total)
        if (total != null) {
            total.text = String.format(Locale.ENGLISH, " / %d", status.shotCounterTotalPlanned)
        }
        val duration = status.shotCounterUntil.toDouble() / status.framesPerSecond
        val durationText = requireView().findViewById<TextView?>(R.id.stop_motion_duration_value)
        if (durationText != null) {
            durationText.text = String.format(Locale.ENGLISH, "%.1f sec", duration)
        }

        val progress = status.shotCounterUntil.toDouble() / status.shotCounterTotalPlanned
        // Reaching or passing the planned count shows FINISHED! instead of a percentage.
        if (progress >= 1) {
            val text = requireView().findViewById<TextView?>(R.id.stop_motion_progress_text)
            if (text != null) {
                text.text = "FINISHED!"
            }
        } else {
            val text = requireView().findViewById<TextView?>(R.id.stop_motion_progress_text)
            if (text != null) {
                // "%%" prints a literal percent sign before the number, and toInt() truncates, so
                // 0.999 shows %99.
                text.text = String.format(Locale.ENGLISH, "PROGRESS: %%%d", (100 * progress).toInt())
            }
        }
        // With zero width, the bar's share of the row comes only from its weight compared with the
        // weights of its siblings.
        val params: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
        params.weight = progress.toFloat()

        val progressBar = requireView().findViewById<ImageView?>(R.id.stop_motion_progress)
        if (progressBar != null) {
            progressBar.setLayoutParams(params)
        }
    }

    /**
     * Each of the two statuses may be null; when one is null, the part of the screen it drives is
     * left unchanged.
     */
    override fun refresh() {
        val panBoxStatus: PanBoxGeneralStatus? = EdelStateManager.panBoxStatus

        val stopmotionStatus: StopmotionStatus? = EdelStateManager.stopMotionStatus

        if (panBoxStatus != null) {
            // Buttons are enabled only while the box reports a running stop motion; any other
            // state disables both.
            if (panBoxStatus.state === PanBoxState.PanBoxState_StopmotionRunning) {
                // Capture-next is left alone while a confirmation is pending or within 250 ms
                // after a capture.
                if (!nextClicked && !captureNextClicked) {
                    val captureNext = requireView().findViewById<ImageButton?>(R.id.capture_next_button)
                    if (captureNext != null) {
                        active(captureNext, R.drawable.capturegobutton)
                    }
                }
                if (!captureNextClicked) {
                    val captureStay = requireView().findViewById<ImageButton?>(R.id.capture_stay_button)
                    if (captureStay != null) {
                        active(captureStay, R.drawable.capturestaybutton)
                    }
                }
            } else {
                val captureStay = requireView().findViewById<ImageButton?>(R.id.capture_stay_button)
                if (captureStay != null) {
                    inactive(captureStay, R.drawable.capture_stay_inactive)
                }
                val captureNext = requireView().findViewById<ImageButton?>(R.id.capture_next_button)
                if (captureNext != null) {
                    inactive(captureNext, R.drawable.capture_next_inactive)
                }
            }
        }
        if (stopmotionStatus != null) {
            updateUI(stopmotionStatus)
            // Runs after the state block, so once every planned frame is taken, capture-next stays
            // disabled even in the running state.
            if (stopmotionStatus.shotCounterUntil >= stopmotionStatus.shotCounterTotalPlanned) {
                val captureNext = requireView().findViewById<ImageButton?>(R.id.capture_next_button)
                if (captureNext != null) {
                    inactive(captureNext, R.drawable.capture_next_inactive)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener; otherwise attaching fails with a RuntimeException.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(
                (context.toString()
                        + " must implement OnFragmentInteractionListener")
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that a STOP tap cannot reach an activity the fragment has left.
        mListener = null
    }

    /**
     * Sets the image and the enabled flag together so the look always matches whether the button
     * takes taps; active() below does the reverse.
     */
    fun inactive(btn: ImageButton, inactiveDrawableId: Int) {
        btn.setImageResource(inactiveDrawableId)
        btn.isEnabled = false
    }

    fun active(btn: ImageButton, activeDrawableId: Int) {
        btn.setImageResource(activeDrawableId)
        btn.isEnabled = true
    }
}
