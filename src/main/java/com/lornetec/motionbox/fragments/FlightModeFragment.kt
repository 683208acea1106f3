/*
 * Lists devices reported in flight mode, sorted by info, in a vertical RecyclerView. Each
 * refresh() rereads EdelBluetoothManager's flight mode map and hands the sorted list to the
 * adapter. The done button restarts the Bluetooth connection.
 */
package com.lornetec.motionbox.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.lornetec.motionbox.R
import com.lornetec.motionbox.bluetooth.EdelBluetoothManager
import com.lornetec.motionbox.util.FlightModeRecyclerViewAdapter

class FlightModeFragment : EdelFragment() {

    /**
     * Starts with no data; the list fills on the first refresh().
     */
    val adapter = FlightModeRecyclerViewAdapter(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_flight_mode, container, false)
    }

    override fun getFragmentType(): EdelFragmentType {
        return EdelFragmentType.EDEL_FRAGMENT_TYPE_FLIGHT_MODE
    }

    override fun refresh() {
        // Sorting by info gives a stable list order on every refresh, whatever order the map
        // returns.
        val flightDevices = EdelBluetoothManager.flightModePeripheralMap.values.sortedWith(FlightItemComparator())
        adapter.setData(flightDevices)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = this.view!!.findViewById<View>(R.id.flight_mode_devices_recycler_view) as RecyclerView
        recyclerView.adapter = adapter
        // Vertical and not reversed, so the first item after sorting appears at the top.
        recyclerView.layoutManager = LinearLayoutManager(this.context,LinearLayoutManager.VERTICAL,false)

        val doneButton = this.view!!.findViewById<View>(R.id.flight_mode_done_button) as Button
        doneButton.setOnClickListener {
                // The done button only restarts the connection; it changes no screen here.
                EdelBluetoothManager.restartConnection()
        }
    }
}
