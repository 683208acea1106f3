/*
 * Shows the progress of a 360 panorama run and lets the user trigger manual shots or abort it. The
 * center button queues a manual-shoot command. The abort button needs two taps within five
 * seconds: the first arms it and schedules a delayed task that disarms it, and the second cancels
 * that task and queues a stop command. refresh reads the shared mode-360 and pan-box status from
 * EdelStateManager. It writes a colored "Photo X of Y" line and switches the center button between
 * a take-photo state and a disabled in-progress state.
 */
package com.lornetec.motionbox.fragments

import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.lornetec.motionbox.EdelStateManager
import com.lornetec.motionbox.R
import com.lornetec.motionbox.bluetooth.EdelBluetoothManager
import com.lornetec.motionbox.bluetooth.EdelCommand
import com.lornetec.motionbox.lib.Mode360ActionType
import com.lornetec.motionbox.lib.PanBoxState

class Pan360StatusFragment : EdelFragment() {
    /**
     * True from the first abort tap until the 5-second reset runs; it decides whether a tap arms
     * the button or sends the stop.
     */
    private var isAbortClicked: Boolean = false
    /**
     * Holds only the disarm task, so clearing all its callbacks and messages with a null token
     * cancels exactly that reset.
     */
    private val abortHandler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pan360_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);

        requireView().findViewById<Button>(R.id.pan360_center_button).setOnClickListener {
            EdelBluetoothManager.addCommand(EdelCommand.pan360ManualShoot())
        }

        requireView().findViewById<Button>(R.id.pan360_status_abort_button).setOnClickListener {
            // Second tap inside the window: the pending reset is dropped first, then a stop
            // command is queued.
            if (isAbortClicked) {
                abortHandler.removeCallbacksAndMessages(null)
                EdelBluetoothManager.addCommand(EdelCommand.stop())
            } else {
                // First tap arms the button and restyles it as a confirmation prompt until the
                // reset below or a second tap.
                isAbortClicked = true
                requireView().findViewById<Button>(R.id.pan360_status_abort_button).setBackgroundResource(R.drawable.take_photo_btn_bg)
                requireView().findViewById<Button>(R.id.pan360_status_abort_button).text = "SURE?"
                requireView().findViewById<Button>(R.id.pan360_status_abort_button).setTextColor(getColor(android.R.color.black))
                // Reset the confirmation state if the second tap does not come in time
                abortHandler.postDelayed({
                    isAbortClicked = false
                    requireView().findViewById<Button>(R.id.pan360_status_abort_button)?.setBackgroundResource(R.drawable.button_background_gradient_dark)
                    requireView().findViewById<Button>(R.id.pan360_status_abort_button)?.text = "ABORT"
                    requireView().findViewById<Button>(R.id.pan360_status_abort_button)?.setTextColor(getColor(R.color.gray))
                }, 5000)
            }
        }
    }

    // The pending abort reset would otherwise fire on a screen that is gone.
    override fun onDestroyView() {
        abortHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun getFragmentType(): EdelFragmentType {
        return EdelFragmentType.EDEL_FRAGMENT_TYPE_PAN360_STATUS
    }

    /**
     * Resolves a color resource through the attached context; with no context it returns 0, which
     * as a color int is fully transparent.
     */
    private fun getColor(resourceId: Int): Int {
        return context?.let { ContextCompat.getColor(it, resourceId) } ?: 0
    }

    /**
     * Does nothing when mode360Status is null, so the previous text and button state stay on
     * screen.
     */
    override fun refresh() {
        val mode360State = EdelStateManager.mode360Status
        val panBoxStatus = EdelStateManager.panBoxStatus

        mode360State?.let {
            val stringBuilder = SpannableStringBuilder()
            var spannableString = SpannableString("Photo ")
            // For example, shotCounterUntil 3 and shotCounterTotalPlanned 12 give "Photo 3 of 12",
            // with the numbers in the accent color and the words in gray.
            var shotCounterUntil = SpannableString(String.format("%d", mode360State.shotCounterUntil))
            var ofText = SpannableString(" of ")
            var shotCounterTotalPlanned = SpannableString(String.format("%d", mode360State.shotCounterTotalPlanned))

            val gray = getColor(R.color.gray)
            val colorAccent = getColor(R.color.colorAccent)

            // Each span covers its whole piece, so the colors carry over when the pieces are
            // appended into the builder.
            spannableString.setSpan(ForegroundColorSpan(gray), 0, spannableString.length, 0)
            shotCounterUntil.setSpan(ForegroundColorSpan(colorAccent), 0, shotCounterUntil.length, 0)
            ofText.setSpan(ForegroundColorSpan(gray), 0, ofText.length, 0)
            shotCounterTotalPlanned.setSpan(ForegroundColorSpan(colorAccent), 0, shotCounterTotalPlanned.length, 0)

            stringBuilder.append(spannableString)
                .append(shotCounterUntil)
                .append(ofText)
                .append(shotCounterTotalPlanned)

            // BufferType.SPANNABLE keeps the color spans in the displayed text.
            requireView().findViewById<TextView>(R.id.pan360_status_photo_count_text)?.setText(
                stringBuilder,
                TextView.BufferType.SPANNABLE
            )

            // Set color of the button for manual shoot
            if (mode360State.actionType == Mode360ActionType.Mode360ActionType_ManualShoot) {
                requireView().findViewById<Button>(R.id.pan360_center_button)?.setBackgroundResource(R.drawable.take_photo_btn_bg)
                requireView().findViewById<Button>(R.id.pan360_center_button)?.setText("TAKE PHOTO\nGO TO NEXT")
                requireView().findViewById<Button>(R.id.pan360_center_button)?.setTextColor(getColor(android.R.color.black))
                // Enabled here in every case, then set again below from the pan-box run state.
                requireView().findViewById<Button>(R.id.pan360_center_button)?.isEnabled = true

                // Manual shooting is offered only while the pan box reports Mode360Running;
                // otherwise the button is disabled and dimmed to 0.3 alpha.
                if (panBoxStatus != null && panBoxStatus.state == PanBoxState.PanBoxState_Mode360Running) {
                    requireView().findViewById<Button>(R.id.pan360_center_button)?.isEnabled = true
                    requireView().findViewById<Button>(R.id.pan360_center_button)?.alpha = 1f
                } else {
                    requireView().findViewById<Button>(R.id.pan360_center_button)?.isEnabled = false
                    requireView().findViewById<Button>(R.id.pan360_center_button)?.alpha = 0.3f
                }
            } else {
                // Any other action type shows a disabled "IN PROGRESS" button; alpha is not
                // touched here and keeps its last value.
                requireView().findViewById<Button>(R.id.pan360_center_button)?.setBackgroundResource(R.drawable.transparent_blue_btn)
                requireView().findViewById<Button>(R.id.pan360_center_button)?.setText("IN\nPROGRESS")
                requireView().findViewById<Button>(R.id.pan360_center_button)?.setTextColor(getColor(R.color.colorAccent))
                requireView().findViewById<Button>(R.id.pan360_center_button)?.isEnabled = false
            }
        }
    }
}
