/*
 * Callback contract for reporting a connection state together with an optional BLE service state.
 */
package com.lornetec.motionbox.listeners

import com.lornetec.motionbox.bluetooth.BleService
import com.lornetec.motionbox.bluetooth.EdelConnectionState

interface OnConnectionStateChangedListener {

    fun onConnectionChanged(connectionState: EdelConnectionState, bleStatus: BleService.State?)
}
