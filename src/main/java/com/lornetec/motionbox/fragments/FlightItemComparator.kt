package com.lornetec.motionbox.fragments

import com.lornetec.motionbox.bluetooth.FlightModeStatus
import java.util.Comparator

/**
 * Orders FlightModeStatus entries by the natural order of info.
 */
class FlightItemComparator() : Comparator<FlightModeStatus> {

    override fun compare(o1: FlightModeStatus, o2: FlightModeStatus): Int {
        return o1.info.compareTo(o2.info)
    }
}
