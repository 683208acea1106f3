/*
 * Holds session values for the slider connection in one process-wide singleton, so fragments read
 * and write the same values after being recreated. cleanUp restores the defaults, though
 * isFlightModeActive is left as it is.
 */
package com.lornetec.motionbox

import android.arch.lifecycle.MutableLiveData
import com.lornetec.motionbox.bluetooth.BleService
import com.lornetec.motionbox.bluetooth.EdelCommandType
import com.lornetec.motionbox.lib.Mode360Status
import com.lornetec.motionbox.lib.PanBoxGeneralStatus
import com.lornetec.motionbox.lib.PanBoxVersionData
import com.lornetec.motionbox.lib.SlideDetails
import com.lornetec.motionbox.lib.StopmotionStatus
import com.lornetec.motionbox.lib.TimelapseStatus

/**
 * The EdelStateManager keeps track of the state of the program. We keep these variables here to
 * persist them when changing fragments etc.
 */
object EdelStateManager {
    var sliderVersionInfo: PanBoxVersionData? = null
    var slideInfo: MutableLiveData<SlideDetails> = MutableLiveData()
    var panBoxStatus: PanBoxGeneralStatus? = null
    /**
     * NaN means no position is set yet; comparisons with NaN are always false, so test with
     * isNaN().
     */
    var startPosition: Float = Float.NaN
    var endPosition: Float = Float.NaN
    /**
     * cleanUp repeats these defaults, so a change here must be made there too.
     */
    var speed: Float = 0.37f
    var accelerationIn: Float = 0.2f
    var accelerationOut: Float = 0.2f
    var idleStart: Int = 0
    var idleEnd: Int = 0
    var lastCommandType: EdelCommandType? = null
    var bleState : BleService.State? = null
    var isFlightModeActive = false
    var timelapseStatus: TimelapseStatus? = null
    var stopMotionStatus: StopmotionStatus? = null
    var mode360Status: Mode360Status? = null

    fun cleanUp() {
        panBoxStatus = null
        startPosition = Float.NaN
        endPosition = Float.NaN
        speed = 0.37f
        accelerationIn = 0.2f
        accelerationOut = 0.2f
        idleStart = 0
        idleEnd = 0
        lastCommandType = null
        timelapseStatus = null
        stopMotionStatus = null
        mode360Status = null
        sliderVersionInfo = null
        // Clears the value rather than replacing the LiveData, so current observers receive null;
        // setValue must run on the main thread.
        slideInfo.value = null
        bleState = null
    }
}
