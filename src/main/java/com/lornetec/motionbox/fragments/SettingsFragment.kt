/*
 * Settings screen for the flight-mode timeout and the buzzer. The timeout choices sit in a
 * horizontal list that snaps one item at a time, stepped by left and right buttons. Saved values
 * from the "SETTINGS" preferences are applied once the view exists. Done writes both values back,
 * queues a configuration command through EdelBluetoothManager and leaves the screen. The activity,
 * which must implement OnFragmentInteractionListener, is held from onAttach to onDetach and
 * receives the firmware-screen request.
 */
package com.lornetec.motionbox.fragments

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.lornetec.motionbox.EdelFragmentCommand
import com.lornetec.motionbox.EdelStateManager
import com.lornetec.motionbox.R
import com.lornetec.motionbox.bluetooth.EdelBluetoothManager
import com.lornetec.motionbox.bluetooth.EdelCommand
import com.lornetec.motionbox.listeners.OnFragmentInteractionListener
import com.lornetec.motionbox.util.FlightModeOptionRecyclerViewAdapter

import java.util.Locale

class SettingsFragment : EdelFragment() {
    /**
     * Set in onAttach and cleared in onDetach, so the `?.` call means a firmware click while
     * detached sends nothing.
     */
    private var mListener: OnFragmentInteractionListener? = null
    private val optionList = ArrayList<Pair<String, Int>>()

    //region Base framework overrides

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each pair is a label and its hour value, and list order matters: the visible position is
        // used as an index, so position 2 reads back as ("6 hours", 6).
        val options = ArrayList<Pair<String, Int>>()
        options.add(Pair("Never", 0))
        options.add(Pair("1 hour", 1))
        options.add(Pair("6 hours", 6))
        options.add(Pair("12 hours", 12))

        val adapter = FlightModeOptionRecyclerViewAdapter(options)
        getView()!!.findViewById<RecyclerView>(R.id.settings_flight_timer_recycler_view).adapter = adapter
        getView()!!.findViewById<RecyclerView>(R.id.settings_flight_timer_recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Snapping leaves exactly one option on screen, which lets findFirstVisibleItemPosition
        // serve as the current selection everywhere below.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(getView()!!.findViewById(R.id.settings_flight_timer_recycler_view))

        getView()!!.findViewById<ImageButton>(R.id.settings_flight_timer_right_button).setOnClickListener {
            val linearLayoutManager = getView()!!.findViewById<RecyclerView>(R.id.settings_flight_timer_recycler_view)?.layoutManager as LinearLayoutManager
            val position = linearLayoutManager.findFirstVisibleItemPosition()
            // Stops at the last item: with four options at position 3, 3 < 3 is false and nothing
            // scrolls.
            if (position < options.size - 1) {
                getView()!!.findViewById<RecyclerView>(R.id.settings_flight_timer_recycler_view)?.smoothScrollToPosition(position + 1)
            }
        }

        getView()!!.findViewById<ImageButton>(R.id.settings_flight_timer_left_button).setOnClickListener {
            val linearLayoutManager = getView()!!.findViewById<RecyclerView>(R.id.settings_flight_timer_recycler_view)?.layoutManager as LinearLayoutManager
            val position = linearLayoutManager.findFirstVisibleItemPosition()
            // Mirrors the right button, so position 0 ("Never") is the left bound.
            if (position > 0) {
                getView()!!.findViewById<RecyclerView>(R.id.settings_flight_timer_recycler_view)?.smoothScrollToPosition(position - 1)
            }
        }

        // Mode 0 is Context.MODE_PRIVATE, and the same file name and keys are written by the done
        // button.
        val sharedPref = activity?.getSharedPreferences("SETTINGS", 0)
        sharedPref?.let {
            // An absent key defaults to 1 hour; a stored value matching no option leaves the list
            // at position 0.
            val configuration = it.getInt("FLIGHT_MODE_TIMEOUT_HOUR", 1)
            for ((index, item) in options.withIndex()) {
                if (item.second == configuration) {
                    getView()!!.findViewById<RecyclerView>(R.id.settings_flight_timer_recycler_view)?.scrollToPosition(index)
                    break
                }
            }

            // The buzzer defaults to on when nothing has been saved.
            val buzzerOption = it.getBoolean("BUZZER", true)
            getView()!!.findViewById<SwitchCompat>(R.id.buzzer_switch)?.isChecked = buzzerOption
        }

        getView()!!.findViewById<Button>(R.id.settings_reinstall_firmware_button).setOnClickListener {
            mListener?.onFragmentInteraction(EdelFragmentCommand.FIRMWARE_SCREEN)
        }

        getView()!!.findViewById<Button>(R.id.settings_done_button).setOnClickListener {
            // The selection is read from the snapped list rather than from a stored field, so it
            // reflects any scrolling the user did.
            val linearLayoutManager = getView()!!.findViewById<RecyclerView>(R.id.settings_flight_timer_recycler_view)?.layoutManager as LinearLayoutManager
            val index = linearLayoutManager.findFirstVisibleItemPosition()

            val (configName, configValue) = options[index]

            // apply() writes to disk in the background, so the stored values may not be flushed
            // yet when the command below is queued.
            activity?.getSharedPreferences("SETTINGS", 0)?.let { preferences ->
                preferences.edit().putInt("FLIGHT_MODE_TIMEOUT_HOUR", configValue).putBoolean("BUZZER", getView()!!.findViewById<SwitchCompat>(R.id.buzzer_switch).isChecked).apply()
            }
            // The device gets the same switch state and hour value that were just written, keeping
            // preferences and device configuration in step.
            EdelBluetoothManager.addCommand(EdelCommand.setConfiguration(getView()!!.findViewById<SwitchCompat>(R.id.buzzer_switch).isChecked, configValue))

            // Backing out closes this screen once the settings are saved and sent.
            activity?.onBackPressed()
        }

        getView()!!.findViewById<Button>(R.id.settings_flight_mode_button).setOnClickListener {
            EdelBluetoothManager.addCommand(EdelCommand.takeIntoFlightMode(), false)
        }

        // The firmware line is filled only once EdelStateManager holds version info, e.g. major 2
        // and minor 5 give "Version: 2.5".
        EdelStateManager.sliderVersionInfo?.let {
            getView()!!.findViewById<TextView>(R.id.settings_firmware_version).text = String.format(Locale.ENGLISH, "Version: %d.%d", it.firmwareVersionMajor, it.firmwareVersionMinor)
        }
        getView()!!.findViewById<TextView>(R.id.setting_application_version).text = String.format(Locale.ENGLISH, "Version: %s", "1.2.4")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener; any other context fails at once with a
        // RuntimeException.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun getFragmentType(): EdelFragmentType {
        return EdelFragmentType.EDEL_FRAGMENT_TYPE_SETTINGS
    }

    override fun refresh() {
    }

    //endregion
}
