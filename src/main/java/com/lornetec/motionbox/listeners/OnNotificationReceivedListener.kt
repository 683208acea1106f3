/*
 * Callback that delivers a received notification's command type, response, result values and BLE
 * service state; only the result array itself is non-null.
 */
package com.lornetec.motionbox.listeners

import com.lornetec.motionbox.bluetooth.BleService
import com.lornetec.motionbox.bluetooth.EdelCommandType
import com.lornetec.motionbox.lib.PanBoxBleResponse

interface OnNotificationReceivedListener {
    fun onNotificationReceived(commandType: EdelCommandType?, response: PanBoxBleResponse?,
                               resultArray: Array<Any?>, bleState: BleService.State?)
}
