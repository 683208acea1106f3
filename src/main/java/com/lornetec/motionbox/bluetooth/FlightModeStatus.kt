/*
 * Lists three flight-mode states, each carrying a readable status string.
 */
package com.lornetec.motionbox.bluetooth

enum class FlightModeStatus(val info: String) {
    WAITING("waiting"),
    SWITCHING_OFF("switching off"),
    ON_FLIGHT_MODE("on-flight mode")
}
