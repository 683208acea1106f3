/*
 * Builds the byte payloads sent to the device, each tagged with an EdelCommandType and carrying an
 * optional send delay. Most factories hand a 256-element ShortArray and a one-element length array
 * to a libPanBox function, which fills both, and createCommand then keeps the first length entries
 * as bytes. The slide, timelapse and stop-motion factories read their motion parameters from the
 * shared EdelStateManager, so those values must be set before the factory is called. The resets
 * are raw single bytes, while ack, erase and firmware frames are built directly and use the
 * library only for its checksum call. Several factories share one type tag, so a tag alone does
 * not show which library call produced a payload.
 */
package com.lornetec.motionbox.bluetooth

import com.lornetec.motionbox.EdelStateManager
import com.lornetec.motionbox.lib.Mode360ActionType
import com.lornetec.motionbox.lib.PanBoxAction
import com.lornetec.motionbox.lib.PanBoxAction.*
import com.lornetec.motionbox.lib.PanBoxDirection
import com.lornetec.motionbox.lib.PanBoxMode
import com.lornetec.motionbox.lib.PanBoxSettings
import com.lornetec.motionbox.lib.TargetLearnCmd.*
import com.lornetec.motionbox.lib.libPanBox.*

class EdelCommand private constructor(
    val type: EdelCommandType,
    var payload: ByteArray,
    val delayMs: Long = 0
) {

    // Two commands are equal when their type and payload bytes match, and delayMs is ignored, so
    // an ack built with 0 ms equals one built with 500 ms. contentEquals compares the array
    // contents, not identity, and because payload is a var, equality follows whatever array it
    // currently holds.
    override fun equals(other: Any?): Boolean {
        return other is EdelCommand && other.type == type && other.payload.contentEquals(payload)
    }

    // The constructor is private, so every instance comes from these factories. delayMs stays 0
    // except for sendAck and firmwareCommand, the only factories that pass a delay.
    companion object {
        /**
         * This is the pattern most factories repeat: 256 entries is the largest payload
         * createCommand can read, and the library reports the real size in length[0].
         */
        fun updateStatus(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_getGeneralStatus(data, length)
            return createCommand(EdelCommandType.STATUS, data, length[0])
        }

        //createCommand creates lornetec command from binary data
        private fun createCommand(
            commandType: EdelCommandType,
            data: ShortArray,
            length: Short
        ): EdelCommand {
            // Length comes from the library's out-array. Zero gives an empty payload, a negative
            // value makes ByteArray throw, and a value above data.size (256 here) makes data[i]
            // throw.
            val dataBytes = ByteArray(length.toInt())
            for (i in 0 until length.toInt()) {
                // toByte keeps only the low 8 bits of each short, so 200 becomes -56 and 256
                // becomes 0. Entries above 255 therefore lose their high bits.
                dataBytes[i] = data[i].toByte()
            }
            return EdelCommand(commandType, dataBytes)
        }

        /**
         * Sends x and y together in one remote-slide update. The single-axis and pan-tilt variants
         * below differ only in the library function and the values they pass, and all of them are
         * tagged MANUAL_SLIDE.
         */
        fun manualSlideUpdate(
            x: Float,
            y: Float
        ): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_remoteSlide_update(data, length, x, y)
            return createCommand(EdelCommandType.MANUAL_SLIDE, data, length[0])
        }

        fun manualSlideUpdatePan(pan: Float): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_remoteSlide_pan_update(data, length, pan)
            return createCommand(EdelCommandType.MANUAL_SLIDE, data, length[0])
        }

        fun manualSlideUpdateTilt(tilt: Float): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_remoteSlide_tilt_update(data, length, tilt)
            return createCommand(EdelCommandType.MANUAL_SLIDE, data, length[0])
        }

        fun manualSlideUpdatePanTilt(pan: Float, tilt: Float): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_remoteSlide_panTilt_update(data, length, pan, tilt)
            return createCommand(EdelCommandType.MANUAL_SLIDE, data, length[0])
        }

        fun manualSlideUpdateSlide(speed: Float): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_remoteSlide_pan_update(data, length, speed)
            return createCommand(EdelCommandType.MANUAL_SLIDE, data, length[0])
        }

        fun manualSlideUpdateSlave(x: Float): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_slaveRemoteSlide_update(data, length, x)
            return createCommand(EdelCommandType.MANUAL_SLIDE, data, length[0])
        }

        /**
         * recallA and recallB call libPanBox_gotoLocation with 1 and 0 respectively; that argument
         * and the type tag are their only difference.
         */
        fun recallA(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_gotoLocation(data, length, 1)
            return createCommand(EdelCommandType.RECALL_A, data, length[0])
        }

        fun recallB(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_gotoLocation(data, length, 0)
            return createCommand(EdelCommandType.RECALL_B, data, length[0])
        }

        /**
         * Reads start and end positions, speed, both accelerations and both idle times from
         * EdelStateManager at call time, so they must already hold the wanted values. The
         * positions are narrowed with toInt before the call.
         */
        fun slide(withSlave: Boolean): EdelCommand {
            val manager = EdelStateManager
            val data = ShortArray(256)
            val length = ShortArray(1)
            // withSlave only picks the library entry point. The arguments are identical in both
            // branches, including PanBoxAction_Near_to_Far and a one-element array holding 0f.
            if (withSlave) {
                libPanBox_startSlide_withSlave(
                    data, length, manager.startPosition.toInt(), manager.endPosition.toInt(),
                    manager.speed, manager.accelerationIn, manager.accelerationOut,
                    manager.idleStart, manager.idleEnd, PanBoxAction_Near_to_Far, floatArrayOf(0f)
                )
            } else {
                libPanBox_startSlide(
                    data, length, manager.startPosition.toInt(), manager.endPosition.toInt(),
                    manager.speed, manager.accelerationIn, manager.accelerationOut,
                    manager.idleStart, manager.idleEnd, PanBoxAction_Near_to_Far, floatArrayOf(0f)
                )
            }
            return createCommand(EdelCommandType.SLIDE, data, length[0])
        }

        /**
         * This is the same as slide, except that it passes PanBoxAction_Loop and tags the result
         * SLIDE_LOOP.
         */
        fun slideLoop(withSlave: Boolean): EdelCommand {
            val manager = EdelStateManager
            val data = ShortArray(256)
            val length = ShortArray(1)
            if (withSlave) {
                libPanBox_startSlide_withSlave(
                    data, length, manager.startPosition.toInt(), manager.endPosition.toInt(),
                    manager.speed, manager.accelerationIn, manager.accelerationOut,
                    manager.idleStart, manager.idleEnd, PanBoxAction_Loop, floatArrayOf(0f)
                )
            } else {
                libPanBox_startSlide(
                    data, length, manager.startPosition.toInt(), manager.endPosition.toInt(),
                    manager.speed, manager.accelerationIn, manager.accelerationOut,
                    manager.idleStart, manager.idleEnd, PanBoxAction_Loop, floatArrayOf(0f)
                )
            }
            return createCommand(EdelCommandType.SLIDE_LOOP, data, length[0])
        }

        fun stop(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_stopAction(data, length)
            return createCommand(EdelCommandType.STOP, data, length[0])
        }

        /**
         * The caller supplies fps, duration, pre-delay, slide behaviour, the warper curves, the
         * shot count and the interval. The start and end positions, speed, accelerations and idle
         * times come from EdelStateManager, as in slide.
         */
        fun startTimelapse(fps: Int, howLongAreWeHereFor: Int, preDelaySeconds: Int,
                           slideBehavior: PanBoxAction, timeWarperValues: FloatArray, motionWarperValues: FloatArray,
                           isMotionWarpEnabled: Boolean, totalShotCount: Int, interval: Float): EdelCommand {
            val length = ShortArray(1)
            val data = ShortArray(256)
            val shotCount = IntArray(1)
            val shotDuration = FloatArray(1)
            val timeWarperOutputArray = FloatArray(6)
            val motionWarperOutputArray = FloatArray(7)
            val postDelaySec = FloatArray(1)
            val intervalCalculatedSec = FloatArray(1)
            val preDelaySec = FloatArray(1)

            // The current wall-clock time is passed in whole seconds, and integer division drops
            // the milliseconds, so 12_345 ms becomes 12. The motion-warp flag is sent as short 1
            // or 0, each warper array goes with its own size, and the trailing 1.toShort() is a
            // fixed argument.
            libPanBox_calculateTimelapseParameters(
                data, length, EdelStateManager.startPosition.toInt(), EdelStateManager.endPosition.toInt(),
                EdelStateManager.accelerationIn, EdelStateManager.accelerationOut, EdelStateManager.speed,
                EdelStateManager.idleStart, EdelStateManager.idleEnd, slideBehavior, fps, howLongAreWeHereFor,
                System.currentTimeMillis() / 1000, preDelaySeconds, (if (isMotionWarpEnabled) 1.toShort() else 0.toShort()),
                motionWarperValues, motionWarperValues.size, motionWarperOutputArray,
                timeWarperValues, timeWarperValues.size, timeWarperOutputArray, shotDuration, preDelaySec,
                postDelaySec, shotCount, totalShotCount, interval, intervalCalculatedSec, 1.toShort())
            // The warper output arrays, shotDuration, the delays, shotCount and the interval are
            // filled by the library but never read. Only data and length reach the payload.
            return createCommand(EdelCommandType.TIMELAPSE, data, length[0])
        }

        /**
         * This has the same shape as startTimelapse, without time warping or a start time. The
         * motion parameters come from EdelStateManager, and the payload is built from data and
         * length.
         */
        fun startStopMotion(fps: Int, motionWarperValues: FloatArray, isMotionWarperEnabled: Boolean,
                            totalShotCount: Int, slideBehavior: PanBoxAction): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            val motionWarperOutputArray = FloatArray(8)
            val slideDuration = FloatArray(1)
            val preDelaySec = FloatArray(1)
            val postDelaySec = FloatArray(1)
            libPanBox_calculateStopmotionParameters(
                data, length, EdelStateManager.startPosition.toInt(), EdelStateManager.endPosition.toInt(),
                EdelStateManager.accelerationIn, EdelStateManager.accelerationOut, EdelStateManager.speed,
                EdelStateManager.idleStart, EdelStateManager.idleEnd, slideBehavior, fps,
                (if (isMotionWarperEnabled) 1.toShort() else 0.toShort()), motionWarperValues, motionWarperValues.size,
                motionWarperOutputArray, slideDuration, preDelaySec, postDelaySec, totalShotCount)
            return createCommand(EdelCommandType.STOP_MOTION_START, data, length[0])
        }

        fun updateTimelapseStatus(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_getTimelapseStatus(data, length)
            return createCommand(EdelCommandType.TIMELAPSE_STATUS, data, length[0])
        }

        fun updateStopMotionStatus(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_getStopmotionStatus(data, length)
            return createCommand(EdelCommandType.STOP_MOTION_STATUS, data, length[0])
        }

        /**
         * Uses libPanBox_stopmotionShootAndMove and the STOP_MOTION tag. captureAndStay below
         * calls libPanBox_stopmotionShoot instead.
         */
        fun captureAndGoNext(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_stopmotionShootAndMove(data, length)
            return createCommand(EdelCommandType.STOP_MOTION, data, length[0])
        }

        fun captureAndStay(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_stopmotionShoot(data, length)
            return createCommand(EdelCommandType.STOP_MOTION_STATUS, data, length[0])
        }

        fun getVersionInfo(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_getVersionInfo(data, length)
            return createCommand(EdelCommandType.VERSION, data, length[0])
        }

        /**
         * Both resets bypass the library. The payload is one raw byte, 1 here and 4 in
         * resetDevice4, with no length prefix or checksum call, and is tagged IO_CTRL.
         */
        fun resetDevice(): EdelCommand {
            return EdelCommand(EdelCommandType.IO_CTRL, byteArrayOf(1))
        }

        fun resetDevice4(): EdelCommand {
            return EdelCommand(EdelCommandType.IO_CTRL, byteArrayOf(4))
        }

        /**
         * Builds a fixed four-entry frame and runs the checksum call on it, passing the array and
         * its first entry. It then narrows each short to a byte by hand rather than through
         * createCommand. delayMs travels with the command unchanged.
         */
        fun sendAck(delayMs: Long): EdelCommand {
            val payload = ShortArray(4)
            payload[0] = 2
            payload[1] = 97
            payload[2] = 0
            payload[3] = 0
            libPanBox_appendChecksum(payload, payload[0])
            val byteArray = ByteArray(payload.size)
            for (i in payload.indices) {
                byteArray[i] = payload[i].toByte()
            }
            return EdelCommand(EdelCommandType.ACK, byteArray, delayMs)
        }

        /**
         * This is the same fixed four-entry frame pattern as sendAck, but it goes through
         * createCommand with a hard-coded length of 4. Exactly the four array entries, as they
         * stand after the checksum call, become the payload, and delayMs stays 0.
         */
        fun eraseMemory(): EdelCommand {
            val payload: ShortArray = shortArrayOf(2, 100, 0, 0)
            libPanBox_appendChecksum(payload, payload[0])
            return createCommand(EdelCommandType.ERASE_MEMORY, payload, 4)
        }

        /**
         * Wraps a frame supplied by the caller. The copy is two entries longer than command, and
         * those trailing entries start at zero, so a 5-byte command gives a 7-byte payload.
         * command must be non-empty, because command[0] is read below.
         */
        fun firmwareCommand(command: ByteArray, delayMs: Long): EdelCommand {
            val firmwareCommand = ShortArray(command.size + 2)
            for (i in command.indices) {
                // Widening a byte to a short sign-extends it, so byte -1 becomes short -1, and the
                // later toByte restores the same bit pattern.
                firmwareCommand[i] = command[i].toShort()
            }
            // command[0], not the array size, is passed as the checksum call's second argument, in
            // the same way sendAck and eraseMemory pass their first entry.
            libPanBox_appendChecksum(firmwareCommand, (command[0]).toShort())
            val byteArray = ByteArray(firmwareCommand.size)
            for (i in firmwareCommand.indices) {
                byteArray[i] = firmwareCommand[i].toByte()
            }
            return EdelCommand(EdelCommandType.FIRMWARE, byteArray, delayMs)
        }

        /**
         * This is a fixed four-entry frame built like eraseMemory and tagged FIRMWARE_FINISH.
         */
        fun firmwareFinishCommand(): EdelCommand {
            val payload: ShortArray = shortArrayOf(2, 120, 0, 0)
            libPanBox_appendChecksum(payload, payload[0])
            return createCommand(EdelCommandType.FIRMWARE_FINISH, payload, 4)
        }

        /**
         * The buzzer flag is inverted into isBuzzerMuted, so enabled gives 0 and disabled gives 1.
         * The timeout is multiplied from hours to seconds, so 2 hours gives 7200. The
         * multiplication runs in Int, so more than 596523 hours overflows before toLong.
         */
        fun setConfiguration(isBuzzerEnabled: Boolean, flightModeTimeoutHours: Int): EdelCommand {
            val settings = PanBoxSettings()
            settings.isBuzzerMuted = (if (isBuzzerEnabled) 0 else 1).toByte()
            settings.deepSleepPeriod = (flightModeTimeoutHours * 60 * 60).toLong()
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_writeSettings(data, length, settings)
            return createCommand(EdelCommandType.SETTINGS, data, length[0])
        }

        /**
         * setAPosition and setBPosition differ only in the 1 or 0 passed to libPanBox_setSetpoint,
         * the same 1-for-A and 0-for-B choice that recallA and recallB make.
         */
        fun setAPosition(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_setSetpoint(data, length, 1)
            return createCommand(EdelCommandType.SET_POINT, data, length[0])
        }

        fun setBPosition(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_setSetpoint(data, length, 0)
            return createCommand(EdelCommandType.SET_POINT, data, length[0])
        }

        fun getSlideDetails(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_getSlideDetails(data, length)
            return createCommand(EdelCommandType.SET_POINT, data, length[0])
        }

        /**
         * mode goes straight to the library, and the result is tagged CONFIGURATION.
         */
        fun selectMode(mode: PanBoxMode): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_selectMode(data, length, mode)
            return createCommand(EdelCommandType.CONFIGURATION, data, length[0])
        }

        /**
         * The three target commands share libPanBox_targetLearn and the TARGET tag, and only the
         * TargetLearnCmd value differs. learnSecondPos passes the value that also asks for a lock
         * attempt.
         */
        fun learnFirstPos(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_targetLearn(data, length, TargetLearnCmd_LearnPos1)
            return createCommand(EdelCommandType.TARGET, data, length[0])
        }

        fun learnSecondPos(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_targetLearn(data, length, TargetLearnCmd_LearnPos2_And_TryToLock)
            return createCommand(EdelCommandType.TARGET, data, length[0])
        }

        fun clearTarget(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_targetLearn(data, length, TargetLearnCmd_ClearTarget)
            return createCommand(EdelCommandType.TARGET, data, length[0])
        }

        /**
         * Every pan and tilt turn command below is tagged TURN_MANUAL and passes nothing but the
         * buffers. Pan and tilt are stopped by separate calls, stopTurn and stopTiltTurn.
         */
        fun turnCW(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_turnCW(data, length)
            return createCommand(EdelCommandType.TURN_MANUAL, data, length[0])
        }

        fun turnCCW(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_turnCCW(data, length)
            return createCommand(EdelCommandType.TURN_MANUAL, data, length[0])
        }

        fun stopTurn(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_turnStop(data, length)
            return createCommand(EdelCommandType.TURN_MANUAL, data, length[0])
        }

        fun turnDown(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_turnDown(data, length)
            return createCommand(EdelCommandType.TURN_MANUAL, data, length[0])
        }

        fun turnUp(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_turnUp(data, length)
            return createCommand(EdelCommandType.TURN_MANUAL, data, length[0])
        }

        fun stopTiltTurn(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_tiltTurnStop(data, length)
            return createCommand(EdelCommandType.TURN_MANUAL, data, length[0])
        }

        fun takeIntoFlightMode(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_takeIntoFlightMode(data, length)
            return createCommand(EdelCommandType.FLIGHT_MODE, data, length[0])
        }

        /**
         * The automatic and manual shoot, status and start360Mode factories all share the PAN_360
         * tag.
         */
        fun pan360AutomaticShoot(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_mode360AutomaticShoot(data, length)
            return createCommand(EdelCommandType.PAN_360, data, length[0])
        }

        fun pan360ManualShoot(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_mode360ManualShoot(data, length)
            return createCommand(EdelCommandType.PAN_360, data, length[0])
        }

        fun pan360GetStatus(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_getMode360Status(data, length)
            return createCommand(EdelCommandType.PAN_360, data, length[0])
        }

        /**
         * Forwards its arguments directly to libPanBox_calculateMode360Parameters and reads
         * nothing from EdelStateManager, unlike the slide and timelapse factories.
         */
        fun start360Mode(
            direction: PanBoxDirection,
            action: Mode360ActionType,
            tiltPass: Long,
            panAngle: Float,
            tiltAngle: Float,
            shutterDuration: Float
        ): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_calculateMode360Parameters(
                data,
                length,
                direction,
                action,
                tiltPass,
                tiltAngle,
                panAngle,
                shutterDuration
            )
            return createCommand(EdelCommandType.PAN_360, data, length[0])
        }

        fun getMotorInfo(): EdelCommand {
            val data = ShortArray(256)
            val length = ShortArray(1)
            libPanBox_getMotorSpeedInfo(data, length)
            return createCommand(EdelCommandType.SETTINGS, data, length[0])
        }
    }
}
