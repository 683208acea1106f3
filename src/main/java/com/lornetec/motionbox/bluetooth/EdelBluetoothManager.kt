/*
 * Connects the app to a bound BleService and runs a one-command-at-a-time request and reply
 * exchange with BLE devices. Commands go from addCommand into commandQueue; processQueue hands one
 * to processCommand, which posts a delayed characteristic write and a matching timeout. BleService
 * broadcasts come back through broadcastReceiver, and ACTION_DATA_AVAILABLE reaches
 * onNotificationReceived. That method checks and parses the reply, cancels the timeout, passes the
 * result to the listener and calls processQueue again. startConnection must run first to bind the
 * service and register the receiver, and disconnect undoes both. The same receiver events also
 * step a flight-mode loop that visits scanned devices one by one through flightModePeripheralMap.
 */
package com.lornetec.motionbox.bluetooth

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.ParcelUuid
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log

import com.lornetec.motionbox.EdelStateManager
import com.lornetec.motionbox.lib.Mode360Status
import com.lornetec.motionbox.lib.PanBoxBleResponse
import com.lornetec.motionbox.lib.PanBoxGeneralStatus
import com.lornetec.motionbox.lib.PanBoxMode
import com.lornetec.motionbox.lib.PanBoxMotorSpeedInfo
import com.lornetec.motionbox.lib.PanBoxSettings
import com.lornetec.motionbox.lib.PanBoxVersionData
import com.lornetec.motionbox.lib.SlideDetails
import com.lornetec.motionbox.lib.StopmotionStatus
import com.lornetec.motionbox.lib.TimelapseStatus
import com.lornetec.motionbox.lib.libPanBox
import com.lornetec.motionbox.listeners.OnConnectionStateChangedListener
import com.lornetec.motionbox.listeners.OnNotificationReceivedListener
import com.lornetec.motionbox.util.CircularList

import java.util.ArrayDeque
import java.util.Arrays
import java.util.HashMap
import java.util.UUID

/**
 * A singleton, so every field below is shared by all callers. The queue, maps and counters are
 * touched from Handler callbacks and the broadcast receiver without any locking.
 */
object EdelBluetoothManager : EdelBLEInterface {

    /////////////////////////////////////
    // private and public fields
    /////////////////////////////////////

    private var lastSendCommand: EdelCommand? = null
    /**
     * Set by setWantedMode. isDeviceAppropriateToWantedMode reads it to filter advertisements, and
     * notificationHasBeenSetUp reads it to queue selectMode. While it is null, no device passes
     * the filter.
     */
    private var wantedMode: PanBoxMode? = null
    private var connectionStateChangedListener: OnConnectionStateChangedListener? = null
    /**
     * True from the bind in startConnection until services are discovered or disconnect runs. It
     * blocks a second bind while the service is not yet reporting CONNECTED or CONNECTING.
     */
    private var startedConnection = false
    internal var notificationListener: OnNotificationReceivedListener? = null
    private var mServiceConnection: ServiceConnection? = null
    internal var mBleService: BleService? = null
    /**
     * Counts consecutive timeouts with no notification in between. Every incoming notification
     * resets it to 0, and the timeout callback gives up once it exceeds 5.
     */
    internal var timeoutCount = 0

    /////////////////////////////////////
    // private static fields
    /////////////////////////////////////

    internal var TAG = "BLUETOOTH"
    private val CONTROL_SERVICE_UUID = UUID.fromString("0be2e66c-b8c7-11e7-abc4-cec278b6b50a")
    private val IO_SERVICE_UUID = UUID.fromString("0be2e18a-b8c7-11e7-abc4-cec278b6b50a")
    private val READ_CHARACTERISTIC_UUID = UUID.fromString("0be2ea7c-b8c7-11e7-abc4-cec278b6b50a")
    private val WRITE_CHARACTERISTIC_UUID = UUID.fromString("0be2e95a-b8c7-11e7-abc4-cec278b6b50a")
    private val IO_CTRL_CHARACTERISTIC_UUID = UUID.fromString("0be2e53e-b8c7-11e7-abc4-cec278b6b50a")

    /**
     * These are keys into advertisement service data. A first byte of 1 under the tilt key marks a
     * tilt-capable device, and the first byte under the mode key is the device's mode value.
     */
    private val ADV_TILT_DATA_UUID = ParcelUuid(UUID.fromString("00000061-0000-1000-8000-00805F9B34FB"))
    private val ADV_MODE_DATA_UUID = ParcelUuid(UUID.fromString("00000060-0000-1000-8000-00805F9B34FB"))
    /**
     * Handler() with no argument binds to the Looper of the thread that first initialises this
     * object. Response timeouts are posted here, and removeCallbacksAndMessages(null) cancels all
     * of them at once.
     */
    internal val timeoutHandler = Handler()
    /**
     * Delayed writes use their own handler, so clearing timeouts never cancels a write that is
     * still waiting out its delayMs.
     */
    private val writeHandler = Handler()


    private val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN)
    /**
     * Holds commands waiting to be sent. Retries and resends are pushed to the front with
     * addFirst, and new commands are appended at the back.
     */
    internal val commandQueue = ArrayDeque<EdelCommand>()
    /**
     * Used only when commandQueue is empty, so the exchange keeps sending status requests between
     * explicit commands. It is seeded with EdelCommand.updateStatus().
     */
    private val updateCommands = CircularList(EdelCommand.updateStatus())
    /**
     * A reply equal byte for byte to this array makes onNotificationReceived close the connection
     * instead of parsing the reply.
     */
    private val flightModeResponseArray: ByteArray = byteArrayOf(0x2B,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x2B)

    /**
     * Store peripherals - where in flight mode is actions have been taken
     */
    val flightModePeripheralMap: HashMap<EdelBLEDevice, FlightModeStatus> = HashMap()


    /////////////////////////////////////
    // Service and notoificaiton
    /////////////////////////////////////

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if (action == BleService.ACTION_GATT_SERVICES_DISCOVERED) {
                // Service discovery starts a fresh session: queued leftovers and their timeouts
                // are dropped, and startedConnection is released. Notifications on the read
                // characteristic must be enabled before any reply can arrive. A null result, when
                // no service is bound, does nothing, and only false is logged.
                commandQueue.clear()
                timeoutHandler.removeCallbacksAndMessages(null)
                startedConnection = false
                val notificationReady = mBleService?.setCharacteristicNotification(READ_CHARACTERISTIC_UUID)
                if (notificationReady == false) {
                    onNotificationSetupFailure()
                }
            } else if (action == BleService.ACTION_GATT_CONNECTED) {
                onConnected()
                connectionStateChangedListener?.onConnectionChanged(EdelConnectionState.CONNECTED, mBleService?.currentState)
            } else if (action == BleService.ACTION_GATT_DISCONNECTED) {
                // A plain disconnect only stops timeouts; rescanning and the flight-mode step
                // happen on ACTION_GATT_CLOSED.
                connectionStateChangedListener?.onConnectionChanged(EdelConnectionState.DISCONNECTED, mBleService?.currentState)
                timeoutHandler.removeCallbacksAndMessages(null)
                timeoutCount = 0
            } else if (action == BleService.ACTION_GATT_CLOSED) {
                connectionStateChangedListener?.onConnectionChanged(EdelConnectionState.DISCONNECTED, mBleService?.currentState)
                timeoutHandler.removeCallbacksAndMessages(null)
                timeoutCount = 0

                // The closed device arrives in EXTRA_DATA and becomes the map key. It replaces its
                // SWITCHING_OFF entry only if EdelBLEDevice treats wrappers of the same device as
                // equal.
                val edelBLEDevice =
                    EdelBLEDevice(intent.getParcelableExtra<BluetoothDevice>(BleService.EXTRA_DATA))

                if (EdelStateManager.isFlightModeActive) {
                    // Mark as closed - not to do anything anymore
                    flightModePeripheralMap[edelBLEDevice] = FlightModeStatus.ON_FLIGHT_MODE
                    mBleService?.let {
                        findFirstDeviceAndConnectForFlightMode(it)

                        notificationListener?.onNotificationReceived(null, null, arrayOf(Any()),
                                it.currentState)
                    }
                } else {
                    // Clear all flight mode peripherals
                    flightModePeripheralMap.clear()
                }

                // Outside flight mode a closed link leads to scanning for a device again; during
                // flight mode the loop above picks the next peripheral instead.
                if (!EdelStateManager.isFlightModeActive) {
                    mBleService?.startScanning()
                }

            } else if (action == BleService.ACTION_DATA_AVAILABLE) {
                onNotificationReceived(intent.getByteArrayExtra(BleService.EXTRA_DATA))
            } else if (action == BleService.ACTION_NOTIFICATIONS_REGISTERED) {
                notificationHasBeenSetUp()
            } else if (action == BleService.ACTION_STATE_CHANGED) {
                // A state change reaches the listener with no command type and no response type,
                // and a payload holding one placeholder object.
                notificationListener?.onNotificationReceived(null, null, arrayOf(Any()),
                        BleService.State.valueOf(intent.getStringExtra(BleService.EXTRA_DATA)))
            }
        }
    }

    /////////////////////////////////////
    // Permission
    /////////////////////////////////////

    fun CheckPermissions(activity: Activity): Boolean {
        // Returns true only when both permissions are granted and Bluetooth is on, or when
        // getDefaultAdapter returns null. Otherwise it starts the permission request or the
        // enable-Bluetooth screen and returns false at once. The answer arrives later, so callers
        // must call again after the user responds.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity, permissions, 1251)
            return false
        }

        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            activity.startActivity(enableBtIntent, null)
            return false
        }
        return true
    }

    fun isLocationEnabled(context: Context): Boolean {
        // From Android M the location mode is read from secure settings. When it is OFF, a dialog
        // links to location settings and the method returns false without waiting for the user. If
        // reading the setting throws, it returns false and shows no dialog. Earlier versions
        // always return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var mode = Settings.Secure.LOCATION_MODE_OFF
            try {
                mode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
                if (mode == Settings.Secure.LOCATION_MODE_OFF) {
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle("Location services are disabled")
                    builder.setMessage("Location services should be enabled for Bluetooth access")
                    builder.setPositiveButton("Enable location services", object: DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            context.startActivity(intent)
                        }

                    })
                    val alert = builder.create()
                    alert.show()
                }
            }
            catch (e : Exception) {
                e.printStackTrace()
                mode = Settings.Secure.LOCATION_MODE_OFF
            }

            return mode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            //before M
            return true
        }
    }


    fun addUpdateCommand(command: EdelCommand): Boolean {
        return updateCommands.add(command)
    }

    fun removeUpdateCommand(command: EdelCommand): Boolean {
        return updateCommands.remove(command)
    }

	/**
	 * Both listeners are replaced on every call, even when it returns false because a connection
	 * is already started, connected or connecting. Otherwise it binds BleService, registers the
	 * receiver and returns true. Scanning starts only after the binder arrives and initialize
	 * succeeds; if initialize fails, the service is unbound again.
	 */
	fun startConnection(activity: Activity, notificationReceivedListener: OnNotificationReceivedListener, connectionStateChangedListener: OnConnectionStateChangedListener): Boolean {
        notificationListener = notificationReceivedListener
        EdelBluetoothManager.connectionStateChangedListener = connectionStateChangedListener

        if (!(startedConnection || isConnected() || isConnecting())) {
            startedConnection = true

            mServiceConnection = object : ServiceConnection {

                override fun onServiceDisconnected(componentName: ComponentName?) {
                    mBleService = null
                }

                override fun onServiceConnected(componentName: ComponentName?, service: IBinder?) {
                    mBleService = (service as BleService.LocalBinder).getService()
                    if (!mBleService!!.initialize()) {
                        Log.e(TAG, "Unable to initialize Bluetooth")
                        activity.unbindService(this)
                    } else {
                        mBleService?.startScanning()
                    }
                }
            }

            val gattServiceIntent = Intent(activity, BleService::class.java)
            activity.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)
            activity.registerReceiver(broadcastReceiver, BleService.getIntentFilter())
            return true
        }
        return false
    }

    fun setWantedMode(wantedMode: PanBoxMode) {
        EdelBluetoothManager.wantedMode = wantedMode
        // The mode must be stored before findAndConnectDevice, because the device filter reads it.
        mBleService?.findAndConnectDevice()
    }

    fun disconnectForNewMode() {
        mBleService?.disconnectForNewDevice()
    }

    /**
     * Put all devices in flight mode
     */
    fun putAllDevicesOnFlightMode() {
        // Every device in the scan record set starts WAITING, and only one is connected at a time;
        // each GATT close moves the loop on through the receiver. Nothing happens while the
        // service is unbound.
        mBleService?.let {bleService ->
            // Store all in map (none has been done)
            bleService.scanRecordSet.forEach {
                flightModePeripheralMap[EdelBLEDevice(it.device)] = FlightModeStatus.WAITING
            }

            EdelStateManager.isFlightModeActive = true

            // Start loop
            findFirstDeviceAndConnectForFlightMode(bleService)
            notificationListener?.onNotificationReceived(null, null, arrayOf(Any()),
                    bleService.currentState)
        }


    }

    /**
     * Connects at most one peripheral. If any entry is SWITCHING_OFF it does nothing; otherwise it
     * connects the first WAITING entry in HashMap iteration order, which is not scan order, and
     * marks it SWITCHING_OFF.
     */
    private fun findFirstDeviceAndConnectForFlightMode(bleService: BleService) {
        /* * Connect only when no devices are in flight mode switching off state */
        var anyDeviceBeingSwitchedOff = false
        for ((key, value) in flightModePeripheralMap) {
            if (value == FlightModeStatus.SWITCHING_OFF) {
                anyDeviceBeingSwitchedOff = true
                break
            }
        }

        if (!anyDeviceBeingSwitchedOff) {
            for ((key, value) in flightModePeripheralMap) {
                if (value == FlightModeStatus.WAITING) {
                    bleService.connectDevice(key.getDevice())
                    flightModePeripheralMap[key] = FlightModeStatus.SWITCHING_OFF
                    break
                }
            }
        }
    }

    /**
     * With replaceExisting, the first queued command of the same type takes the new payload and
     * keeps its place. For example, with [A(p1), B] queued, adding A(p2) gives [A(p2), B]. With no
     * match, or without the flag, the command is appended.
     */
    fun addCommand(command: EdelCommand, replaceExisting: Boolean = false ): Boolean {
        if(replaceExisting) {
            for (queued in commandQueue) {
                if (queued.type == command.type) {
                    queued.payload = command.payload
                    return true
                }
            }
        }
        return commandQueue.add(command)
    }

    /**
     * Sends exactly one command per call while connected. onNotificationReceived and timeout
     * retries call it again, which keeps at most one command in flight. FIRMWARE_FINISH is
     * reported to the listener as soon as it is handed over.
     */
    fun processQueue() {
        if(isConnected()) {
            val command = if (commandQueue.isEmpty()) updateCommands.next() else commandQueue.pop()
            processCommand(command)
            lastSendCommand = command
            if (command.type == EdelCommandType.FIRMWARE_FINISH)
                notificationListener?.onNotificationReceived(EdelCommandType.FIRMWARE_FINISH, null, arrayOfNulls(1), mBleService?.currentState)
        } else if(!isConnected()) {
            Log.d(TAG, "NOT CONNECTED")
        }
    }



    val queueSize: Int
        get() = commandQueue.size

    private fun processCommand(command: EdelCommand) {
        if(isConnected()) {
            Log.d(TAG, "Process Command")
            // IO_CTRL writes go to their own characteristic and all others to the write
            // characteristic. FIRMWARE writes pass 15 as response padding, all others 0.
            val uuid = if (command.type == EdelCommandType.IO_CTRL) IO_CTRL_CHARACTERISTIC_UUID else WRITE_CHARACTERISTIC_UUID
            val responsePaddingDuration = if(command.type == EdelCommandType.FIRMWARE) 15L else 0L;

                writeHandler.postDelayed({
                    mBleService?.writeCharacteristic(uuid, command.payload, responsePaddingDuration)
                }, command.delayMs)
        }


        // FIRMWARE_FINISH gets no timeout, so the loop continues only when processQueue is called
        // again.
        if (command.type == EdelCommandType.FIRMWARE_FINISH)
            return

        // The timeout runs from the actual write, since it fires timeoutDuration after delayMs.
        // For example, an ACK with delayMs 200 times out at 7200 ms, and an ordinary command with
        // delayMs 0 at 1000 ms.
        val timeoutDuration = if (command.type == EdelCommandType.FIRMWARE ||
                command.type == EdelCommandType.IO_CTRL ||
                command.type == EdelCommandType.ACK ||
                command.type == EdelCommandType.ERASE_MEMORY) 7000 else 1000

        timeoutHandler.postDelayed({
            // A FIRMWARE timeout gives up at once; other commands are retried from the front of
            // the queue. Counting from 0, six retries happen, and the seventh consecutive expiry
            // (timeoutCount 6) clears the queue and reports TIMEOUT.
            if (command.type == EdelCommandType.FIRMWARE || timeoutCount > 5) {
                commandQueue.clear()
                timeoutCount = 0
                notificationListener?.onNotificationReceived(EdelCommandType.TIMEOUT, null, arrayOfNulls(1), mBleService?.currentState)
                Log.d("TIMEOUT", "TIMEOUT")
                timeoutHandler.removeCallbacksAndMessages(null)
            } else {
                timeoutCount++
                commandQueue.addFirst(command)
                processQueue()
            }
        }, timeoutDuration + command.delayMs)
    }

    /**
     * Order matters here: flight-mode close check, resend request, expected-first-byte filter,
     * timeout cancel, checksum, then parse. Every path that gets past the filter ends by calling
     * processQueue.
     */
    private fun onNotificationReceived(bytes: ByteArray?) {
        Log.d(TAG, "Notification Recieved")
        // The count resets even for replies that the filter below drops.
        timeoutCount = 0
        if (bytes == null) {
            return
        }



        if (Arrays.equals(bytes, flightModeResponseArray)) {
            if (EdelStateManager.isFlightModeActive) {
                mBleService?.flightClose()
            } else {
                mBleService?.close()
            }

            return
        }

        //Convert to short array
        val response = ShortArray(bytes.size)
        for (i in response.indices) {
            response[i] = bytes[i].toShort()
        }

        //Re-send the last command
        if (bytes[0] == 0x66.toByte()) {
            timeoutHandler.removeCallbacksAndMessages(null)
            commandQueue.addFirst(lastSendCommand!!)
            processQueue()
            return
        }


        // While a reply to IO_CTRL, ACK, ERASE_MEMORY or FIRMWARE is awaited, replies with a
        // different first byte are dropped without cancelling the timeout, so that command can
        // still be retried.
        if (lastSendCommand?.type == EdelCommandType.IO_CTRL) {
            if (bytes[0] != 0x72.toByte())
                return
        }

        if (lastSendCommand?.type == EdelCommandType.ACK) {
            if (bytes[0] != 0x61.toByte())
                return
        }

        if (lastSendCommand?.type == EdelCommandType.ERASE_MEMORY) {
            if (bytes[0] != 0x64.toByte())
                return
        }

        if (lastSendCommand?.type == EdelCommandType.FIRMWARE) {
            if (bytes[0] != 0x62.toByte())
                return
        }
        timeoutHandler.removeCallbacksAndMessages(null)

        // A nonzero checksum result means the reply is rejected. Because the timeout is already
        // cancelled, the last command is resent right away.
        if (libPanBox.libPanBox_controlChecksum(response, response.size.toShort()) != 0) {
            commandQueue.addFirst(lastSendCommand!!)
            processQueue()
            return
        }


        val payload = arrayOfNulls<Any>(4)
        var type: PanBoxBleResponse? = null
        try {
            // If the response type is rejected with IllegalArgumentException, the listener gets an
            // empty notification and the exchange moves on without a retry.
            type = libPanBox.libPanBox_getResponseType(response)
        } catch (e: IllegalArgumentException) {
            notificationListener?.onNotificationReceived(null, null, arrayOf(Any()),
                    mBleService?.currentState)
            processQueue()
            return
        }

        // Each known type is parsed into a fresh object in payload[0]. Default and unknown
        // responses leave every slot null but still reach the listener.
        if (type == PanBoxBleResponse.PanBoxBleResponse_GeneralStatus) {
            Log.d(TAG, "General Status response")

            val generalStatus = PanBoxGeneralStatus()
            libPanBox.libPanBox_parseGeneralStatus(response, generalStatus)
            payload[0] = generalStatus
        } else if (type == PanBoxBleResponse.PanBoxBleResponse_Version) {
            Log.d(TAG, "Version response")

            val version = PanBoxVersionData()
            libPanBox.libPanBox_parseVersionInfo(response, version)
            payload[0] = version
        } else if (type == PanBoxBleResponse.PanBoxBleResponse_TimelapseStatus) {
            Log.d(TAG, "Timelapse status response")

            val timelapseStatus = TimelapseStatus()
            libPanBox.libPanBox_parseTimelapseStatus(response, timelapseStatus)
            payload[0] = timelapseStatus
        } else if (type == PanBoxBleResponse.PanBoxBleResponse_Configuration) {
            Log.d(TAG, "Configuration response")

            val settings = PanBoxSettings()
            libPanBox.libPanBox_parseSettings(response, settings)
            payload[0] = settings
        } else if (type == PanBoxBleResponse.PanBoxBleResponse_DefaultResponse) {
            Log.d(TAG, "Default response")
        } else if (type == PanBoxBleResponse.PanBoxBleResponse_Unknown) {
            Log.d(TAG, "Unknown response")
        } else if (type == PanBoxBleResponse.PanBoxBleResponse_StopmotionStatus) {
            Log.d(TAG, "Stopmotion status response")

            val stopmotionStatus = StopmotionStatus()
            libPanBox.libPanBox_parseStopmotionStatus(response, stopmotionStatus)
            payload[0] = stopmotionStatus
        } else if (type == PanBoxBleResponse.PanBoxBleResponse_Mode360Status) {
            Log.d(TAG, "Mode360 status response")

            val mode360Status = Mode360Status()
            libPanBox.libPanBox_parseMode360Status(response, mode360Status)
            payload[0] = mode360Status
        } else if (type == PanBoxBleResponse.PanBoxBleResponse_MotorSpeedInfo) {
            Log.d(TAG, "Motor speed response")

            val motorSpeedInfo = PanBoxMotorSpeedInfo()
            libPanBox.libPanBox_parseMotorSpeedInfo(response, motorSpeedInfo)
            payload[0] = motorSpeedInfo
        } else if (type == PanBoxBleResponse.PanBoxBleResponse_SlideDetails || type == PanBoxBleResponse.PanBoxBleResponse_RecordSetpoint) {
            val slideDetails = SlideDetails()
            val genStatus = PanBoxGeneralStatus()
            libPanBox.libPanBox_parseSlideDetails(response, slideDetails, genStatus)
            payload[0] = slideDetails
            payload[1] = genStatus
        }

        notificationListener?.onNotificationReceived(null, type, payload, mBleService?.currentState)
        processQueue()
    }

    override fun isWantedDevice(deviceName: String?): Boolean {
        // Matches only the exact, case-sensitive name; a null name gives false.
        return deviceName.equals("MotionBox")
    }



    override fun isModeUnknown(serviceData: Map<ParcelUuid, ByteArray>?): Boolean {
        // Returns true only when the first mode byte is 0x63. A missing entry falls back to -1,
        // which gives false.
        return serviceData?.let { it[ADV_MODE_DATA_UUID]?.get(0) ?: -1 == 0x63.toByte() } ?: false
    }

    override fun isModeSlave(serviceData: Map<ParcelUuid, ByteArray>?): Boolean {
        if (serviceData == null) return false
        // A missing mode entry becomes -1 before conversion, and any value that swigToEnum rejects
        // gives false.
        val mode: Byte = serviceData[ADV_MODE_DATA_UUID]?.get(0) ?: -1
        return try {
            val panboxMode = PanBoxMode.swigToEnum(mode.toInt())
            panboxMode == PanBoxMode.PanBoxMode_ConfigurationSlave
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }

    override fun isModeConfigured(serviceData: Map<ParcelUuid, ByteArray>?): Boolean {
        if (serviceData == null) return false
        val mode: Byte = serviceData[ADV_MODE_DATA_UUID]?.get(0) ?: -1
        return try {
            val panboxMode = PanBoxMode.swigToEnum(mode.toInt())
            // Any known mode other than none and slave counts as configured.
            panboxMode != PanBoxMode.PanBoxMode_ConfigurationNone && panboxMode != PanBoxMode.PanBoxMode_ConfigurationSlave
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }

    override fun isDeviceAppropriateToWantedMode(serviceData: Map<ParcelUuid, ByteArray>?): Boolean {
        if (serviceData != null) {
            // A missing tilt entry counts as no tilt. Pan-type modes accept only devices without
            // tilt, and tilt-type modes only devices with it. For example, tilt byte 1 gives true
            // when PanBoxMode_MotionBox_Tilt is wanted and false for PanBoxMode_MotionBox_Pan. A
            // null mode, any other mode or null data gives false.
            val hasTiltModes = serviceData[ADV_TILT_DATA_UUID]?.get(0) ?: -1 == 1.toByte()
            if (wantedMode == PanBoxMode.PanBoxMode_MotionBox_Pan || wantedMode == PanBoxMode.PanBoxMode_MotionBox_MotionBox_Pan_Tilt
                    || wantedMode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Pan_Slide || wantedMode == PanBoxMode.PanBoxMode_MotionBox_Turntable
                    || wantedMode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Pan_Slide) {
                return !hasTiltModes
            } else if (wantedMode == PanBoxMode.PanBoxMode_MotionBox_Tilt || wantedMode == PanBoxMode.PanBoxMode_MotionBox_Skater
                    || wantedMode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Tilt_Slide || wantedMode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide) {
                return hasTiltModes
            }
        }
        return false
    }

	fun isConnected(): Boolean {
        // This and isConnecting both return false while the service is unbound.
        return mBleService?.currentState == BleService.State.CONNECTED
    }
	
	fun isConnecting(): Boolean {
        return mBleService?.currentState == BleService.State.CONNECTING
    }

    private fun onConnected() {
        Log.d(TAG, "Connected to device")
    }

    private fun onWriteSuccess(commandType: EdelCommandType) {
        Log.d(TAG, "Written with success " + commandType.toString())
    }

    private fun onWriteFailure(throwable: Throwable) {
        Log.d(TAG, "Write error: $throwable")
    }

    private fun onNotificationSetupFailure() {
        Log.d(TAG, "Notifications error")
    }


    /**
     * Undoes startConnection. Exceptions from unregistering or unbinding are printed and ignored,
     * so the state reset below still runs. The listener hears DESTROYED before mBleService is
     * cleared, so it still receives the last service state.
     */
    fun disconnect(activity: Activity) {
        try {
            activity.unregisterReceiver(broadcastReceiver)
            if (mServiceConnection != null) {
                activity.unbindService(mServiceConnection!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        startedConnection = false
        timeoutHandler.removeCallbacksAndMessages(null)
        EdelStateManager.isFlightModeActive = false
        flightModePeripheralMap.clear()
        connectionStateChangedListener?.onConnectionChanged(EdelConnectionState.DESTROYED, mBleService?.currentState)
        wantedMode = null
        mBleService = null
    }

    /**
     * Leaves flight mode before closing, so a later ACTION_GATT_CLOSED takes the non-flight path
     * and scanning restarts.
     */
    fun restartConnection() {
        EdelStateManager.isFlightModeActive = false
        flightModePeripheralMap.clear()
        mBleService?.close()
    }

    /**
     * Runs once notifications are active. The queue is emptied, then takeIntoFlightMode is queued
     * ahead of selectMode, and the listener gets a placeholder notification. Sending starts on the
     * next processQueue call.
     */
    private fun notificationHasBeenSetUp() {
        commandQueue.clear()
        timeoutHandler.removeCallbacksAndMessages(null)
        Log.d(TAG, "Notifications has been set up")
        if(EdelStateManager.isFlightModeActive)
            addCommand(EdelCommand.takeIntoFlightMode(), false)
        wantedMode?.let {
            addCommand(EdelCommand.selectMode(it), false)
        }
        notificationListener?.onNotificationReceived(null, null, arrayOfNulls(1), mBleService?.currentState)
    }
}
