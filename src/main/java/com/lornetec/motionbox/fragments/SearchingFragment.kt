/*
 * Shows the connection screen while the app looks for or connects to the device, with a spinning
 * loading image and an abort button. refresh hides the abort button and the info text, then
 * re-shows them from the shared BLE state and pan-box status held by EdelStateManager. In the
 * scanning state it posts one delayed hint that appears after 7.5 seconds. Every other non-null
 * state cancels that hint and drops the handler, so returning to scanning starts a new timer.
 * Abort either ends a secondary-device search by selecting the no-configuration mode or
 * disconnects for a new mode.
 */
package com.lornetec.motionbox.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.lornetec.motionbox.EdelStateManager
import com.lornetec.motionbox.R
import com.lornetec.motionbox.bluetooth.BleService
import com.lornetec.motionbox.bluetooth.EdelBluetoothManager
import com.lornetec.motionbox.bluetooth.EdelCommand
import com.lornetec.motionbox.lib.PanBoxMode
import com.lornetec.motionbox.lib.PanBoxState

class SearchingFragment : EdelFragment() {
    /**
     * Non-null while a scanning hint is pending; its presence keeps repeated refresh calls during
     * scanning from restarting the 7.5 s timer.
     */
    private var infoTextHandler: Handler? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_searching, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);

        requireView().findViewById<ImageButton>(R.id.searching_abort_button).setOnClickListener {
            val panBoxStatus = EdelStateManager.panBoxStatus
            // Either the flag equal to 1 or the SlaveSearching state counts as a secondary-device
            // search; abort then ends it by selecting ConfigurationNone instead of disconnecting.
            if (panBoxStatus != null && (panBoxStatus.isSlaveSearchActive == 1.toShort() || panBoxStatus.state == PanBoxState.PanBoxState_SlaveSearching)) {
                EdelBluetoothManager.addCommand(EdelCommand.selectMode(PanBoxMode.PanBoxMode_ConfigurationNone))
            } else {
                EdelBluetoothManager.disconnectForNewMode()
            }
        }

        // Pivot at 0.5/0.5 relative to itself spins the image around its own center, one turn per
        // 1000 ms at constant speed, repeating forever.
        val rotate = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotate.duration = 1000
        rotate.interpolator = LinearInterpolator()
        rotate.repeatCount = RotateAnimation.INFINITE
        requireView().findViewById<ImageView>(R.id.searching_loading_image).startAnimation(rotate)

        // Applies the current state right away so the labels match it as soon as the view exists.
        refresh()
    }

    // The pending hint would otherwise fire on a screen that is gone.
    override fun onDestroyView() {
        // Clearing and nulling the handler also lets a new view start its own hint timer.
        infoTextHandler?.removeCallbacksAndMessages(null)
        infoTextHandler = null
        super.onDestroyView()
    }

    override fun getFragmentType(): EdelFragmentType {
        return EdelFragmentType.EDEL_FRAGMENT_TYPE_SEARCH;
    }

    override fun refresh() {
        val bleState = EdelStateManager.bleState
        val panBoxStatus = EdelStateManager.panBoxStatus

        // Both start hidden on every refresh; each branch below shows again only what its state
        // needs.
        requireView().findViewById<ImageButton>(R.id.searching_abort_button)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.searching_info_text)?.visibility = View.GONE

        when (bleState) {
            // With a null BLE state everything stays hidden and the main text is left unchanged.
            null -> {
                // Nothing more to show without a BLE state
            }
            BleService.State.CONNECTING -> {
                // Leaving scanning cancels the pending hint; setting null lets a later scanning
                // state post a fresh one.
                if (infoTextHandler != null) {
                    infoTextHandler!!.removeCallbacksAndMessages(null)
                }
                infoTextHandler = null
                requireView().findViewById<TextView>(R.id.searching_text)?.text = "Connecting"
            }
            BleService.State.SEARCHING -> {
                if (infoTextHandler != null) {
                    infoTextHandler!!.removeCallbacksAndMessages(null)
                }
                infoTextHandler = null
                requireView().findViewById<TextView>(R.id.searching_text)?.text = "Searching"
                requireView().findViewById<ImageButton>(R.id.searching_abort_button)?.visibility = View.VISIBLE
            }
            BleService.State.SCANNING -> {
                requireView().findViewById<TextView>(R.id.searching_text)?.text = "Scanning"

                // Only the first refresh in a scanning run posts the hint; later ones find the
                // handler set and post nothing.
                if (infoTextHandler == null) {
                    infoTextHandler = Handler()

                    infoTextHandler?.postDelayed({
                        requireView().findViewById<TextView>(R.id.searching_info_text)?.text = getString(R.string.scanning_info_text)
                        requireView().findViewById<TextView>(R.id.searching_info_text)?.visibility = View.VISIBLE
                    }, 7500)
                }
            }
            else -> {
                // Any other BLE state also cancels the scanning hint; the text changes only when
                // the pan box reports a secondary-device search, and otherwise the previous label
                // stays.
                if (infoTextHandler != null) {
                    infoTextHandler!!.removeCallbacksAndMessages(null)
                }
                infoTextHandler = null

                if (panBoxStatus != null && (panBoxStatus.state == PanBoxState.PanBoxState_SlaveSearching || panBoxStatus.isSlaveSearchActive == 1.toShort())) {
                    requireView().findViewById<TextView>(R.id.searching_text)?.text = "Connecting to the secondary device"
                    requireView().findViewById<ImageButton>(R.id.searching_abort_button)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.searching_info_text)?.text = getString(R.string.slave_searching_text)
                    requireView().findViewById<TextView>(R.id.searching_info_text)?.visibility = View.VISIBLE
                }
            }
        }
    }
}
