/*
 * Hosts the single screen that drives a Bluetooth motion-control device: it connects through
 * EdelBluetoothManager, receives each decoded reply in onNotificationReceived, stores it in
 * EdelStateManager, and then picks and refreshes the visible fragment in updateFragments. The
 * connection starts when the window gains focus in portrait. onPause tears down the link, the
 * shared state, pending handler work and the notification receiver that onResume registered, so
 * those two callbacks must stay paired. Replies also trigger firmware-version checks, a one-time
 * motor-overload alert, a motor-speed notice and set-point updates. Status text and battery icons
 * are redrawn from the latest general status, and the window is pushed back to full screen
 * whenever the system bars reappear.
 */
package com.lornetec.motionbox

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.lornetec.motionbox.bluetooth.BleService.State
import com.lornetec.motionbox.bluetooth.EdelBluetoothManager
import com.lornetec.motionbox.bluetooth.EdelCommand
import com.lornetec.motionbox.bluetooth.EdelCommandType
import com.lornetec.motionbox.bluetooth.EdelConnectionState
import com.lornetec.motionbox.fragments.EdelFragmentManager
import com.lornetec.motionbox.fragments.EdelFragmentType
import com.lornetec.motionbox.lib.Mode360Status
import com.lornetec.motionbox.lib.PanBoxBleResponse
import com.lornetec.motionbox.lib.PanBoxGeneralStatus
import com.lornetec.motionbox.lib.PanBoxMode
import com.lornetec.motionbox.lib.PanBoxMotorSpeedInfo
import com.lornetec.motionbox.lib.PanBoxState
import com.lornetec.motionbox.lib.PanBoxVersionData
import com.lornetec.motionbox.lib.SlideDetails
import com.lornetec.motionbox.lib.StopmotionStatus
import com.lornetec.motionbox.lib.TimelapseStatus
import com.lornetec.motionbox.listeners.OnConnectionStateChangedListener
import com.lornetec.motionbox.listeners.OnFragmentInteractionListener
import com.lornetec.motionbox.listeners.OnNotificationReceivedListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import io.fabric.sdk.android.Fabric

import java.util.HashMap

/**
 * Acts as the listener for Bluetooth notifications, connection changes and fragment commands, and
 * passes itself to EdelBluetoothManager.startConnection for the first two roles.
 */
class MainActivity : AppCompatActivity(), OnNotificationReceivedListener,
    OnConnectionStateChangedListener, OnFragmentInteractionListener {

    /**
     * Built during construction from supportFragmentManager. Every screen switch in this class
     * goes through it, and the second argument of setCurrentFragmentType is passed as-is.
     */
    private val edelFragmentManager: EdelFragmentManager = EdelFragmentManager(supportFragmentManager)
    /**
     * Loaded in onCreate. It stays null until then, and the battery code skips blinking while it
     * is null.
     */
    private var blinkAnimation: Animation? = null

    /**
     * Never posted to here. onPause still clears any callbacks or messages queued on it.
     */
    private val mHandler: Handler = Handler()

    /**
     * Latch for the overload alert. It is set when the alert is shown and cleared once a status
     * arrives whose state is not Idle, so the alert appears at most once per idle period.
     */
    private var overloadNotified: Boolean = false

    /**
     * Minimum slave firmware, as a major/minor pair, for the modes checked in the second slave
     * branch. A slave version counts as too old when its major is lower, or its major is equal and
     * its minor is lower.
     */
    private var sliderOneFWMajor: Int = 0
    private val sliderOneFWMinor: Int = 34
    /**
     * Minimum slave firmware 1.78 for the SlideModule modes. For example, slave 1.77 is too old,
     * 1.78 passes, and 0.90 is too old because 0 < 1.
     */
    private val sliderPlusFWMajor: Int = 1
    private val sliderPlusFWMinor: Int = 78

    /**
     * Together with motionBoxFWMinor this is the minimum master firmware used by
     * sliderNeedsFirmware, and also the minimum slave firmware in pan-tilt mode. With 0 and 21, a
     * version of 0.20 is outdated and 0.21 is not.
     */
    private var motionBoxFWMajor: Int = 0
    private val motionBoxFWMinor: Int = 21



    /**
     * Starts true and is updated by focus changes, onPause and onResume. onConnectionChanged only
     * clears state while this is false.
     */
    private var appInBackground = true

    /**
     * Any focus gain makes a portrait window attempt a connection and restores full screen. Focus
     * loss only marks the app as in the background.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        appInBackground = !hasFocus

        if (hasFocus) {
            val orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                startConnection()
            }
            goFullScreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Starts crash and event reporting before the layout and fragments are created.
        Fabric.with(this, Crashlytics(), Answers())

        setContentView(R.layout.activity_main)

        // The search screen is the first screen, shown until a Bluetooth state or device status
        // selects another one.
        edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_SEARCH, false)

        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink_animation)

        // Defaults are set before fetch so that reads made before a fetch completes still return
        // values.
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteConfigDefaults = HashMap<String, Any>()
        remoteConfigDefaults["timelapse_bts_link_android"] = "https://instagram.com/_u/example_studio"
        remoteConfigDefaults["timelapse_bts_alternate_link"] = "https://www.instagram.com/example_studio/"
        firebaseRemoteConfig.setDefaults(remoteConfigDefaults)

        // The completion listener activates fetched values on every completion, whether the fetch
        // succeeded or not.
        firebaseRemoteConfig
            .fetch()
            .addOnCompleteListener { task ->
                firebaseRemoteConfig.activateFetched()
            }

        // A launch intent carrying both a title and a message extra shows them as a dialog. A
        // missing extra shows nothing.
        val extras = intent.extras

        if (extras != null) {
            val title = extras.getString("title")
            val message = extras.getString("message")

            if (title != null && message != null) {
                showCloudNotificationDialog(title, message)
            }
        }
    }

    /**
     * A plain dialog whose OK button has no action beyond dismissing it. It serves both launch
     * extras and broadcasts.
     */
    private fun showCloudNotificationDialog(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setNeutralButton("OK", null)

        builder.create().show()
    }

    /**
     * Registered in onResume for MotionBoxMessagingService.CLOUD_NOTIFICATION_RECIEVED and
     * unregistered in onPause, so broadcasts only show dialogs while the activity is resumed.
     */
    private val cloudNotificationRecieved = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val title = intent.getStringExtra("title")
                val message = intent.getStringExtra("message")

                // Both extras are needed, as for a launch intent.
                if (title != null && message != null) {
                    showCloudNotificationDialog(title, message)
                }
            }
        }

    /**
     * Undoes onResume and also closes the Bluetooth link. A later focus gain in portrait has to
     * start the connection again.
     */
    override fun onPause() {
        super.onPause()

        TimelapseBoxApplication.activityPaused()

        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        appInBackground = true

        // Passing null removes every pending callback and message on mHandler.
        mHandler.removeCallbacksAndMessages(null)

        // Disconnects first and then clears the shared state. onConnectionChanged skips its own
        // cleanup because appInBackground is already true at this point.
        EdelBluetoothManager.disconnect(this)
        EdelStateManager.cleanUp()
        // Must match the registerReceiver in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(cloudNotificationRecieved)
    }

    override fun onResume() {
        super.onResume()

        TimelapseBoxApplication.activityResumed()

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        appInBackground = false

        goFullScreen()

        // A local handler owned by this listener, so removeCallbacksAndMessages here only cancels
        // its own pending full-screen calls.
        val handler = Handler()
        window.decorView.setOnSystemUiVisibilityChangeListener { i ->
            if (i and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                // Post a runnable to fullscreen with a delay if system ui has returned
                handler.postDelayed({ goFullScreen() }, 1200)
            } else {
                // Clean up if screen is full screen.
                handler.removeCallbacksAndMessages(null)
            }
        }

        val filter: IntentFilter = IntentFilter()
        filter.addAction(MotionBoxMessagingService.CLOUD_NOTIFICATION_RECIEVED)

        registerReceiver(cloudNotificationRecieved, filter)
    }

    /**
     * Each check has to pass in order: permissions, then location services, then a successful
     * start. The search screen is shown only when startConnection returns true. Otherwise nothing
     * changes.
     */
    private fun startConnection() {
        if (EdelBluetoothManager.CheckPermissions(this)) {
            if (EdelBluetoothManager.isLocationEnabled(this)) {
                if (EdelBluetoothManager.startConnection(this, this, this)) {
                    edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_SEARCH, false)
                }

            }
        }
    }

    /**
     * Central reply handler. It records the BLE state, handles the all-null start-up case, handles
     * timeout and firmware-finish command types, stores or reacts to each response type, and ends
     * by choosing the screen in updateFragments. resultArray must have at least one element,
     * because element 0 is read unconditionally.
     */
    override fun onNotificationReceived(commandType: EdelCommandType?, response: PanBoxBleResponse?, resultArray: Array<Any?>, bleState: State?) {

        EdelStateManager.bleState = bleState

        val value: Any? = resultArray[0]

        // When response, first result and command type are all null, this queues the start-up
        // sequence and processes the queue. It returns early, so updateFragments is not called for
        // this case.
        if (response == null && value == null && commandType == null) {
            EdelBluetoothManager.addCommand(EdelCommand.updateStatus())
            EdelBluetoothManager.addCommand(EdelCommand.updateStatus())
            EdelBluetoothManager.addCommand(EdelCommand.getVersionInfo(), false)

            // Reads stored settings with defaults of buzzer on and a 1-hour flight-mode timeout
            // when nothing has been saved yet.
            val settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)

            val buzzerOn = settings.getBoolean("BUZZER", true)
            val flightModeTimeoutHour = settings.getInt("FLIGHT_MODE_TIMEOUT_HOUR", 1)

            EdelBluetoothManager.addCommand(EdelCommand.setConfiguration(buzzerOn, flightModeTimeoutHour), false)
            EdelBluetoothManager.processQueue()

            return
        }

        if (commandType != null) {
            // On timeout, the connection restarts only when version data is known and current. An
            // unknown or outdated version opens the firmware screen instead.
            if (commandType == EdelCommandType.TIMEOUT) {

                val versionData: PanBoxVersionData? = EdelStateManager.sliderVersionInfo

                if (versionData != null && !sliderNeedsFirmware(versionData)) {
                    EdelBluetoothManager.restartConnection()
                } else {
                    edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_FIRMWARE, false)
                }
            } else if (commandType == EdelCommandType.FIRMWARE_FINISH) {
                // Tapping OK finishes the activity, which also runs onPause and its disconnect.
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Firmware Update Finished!")
                builder.setMessage("Reset your Motion BOX and restart the app")
                builder.setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
                builder.create().show()
            }
        }

        // A response is handled only when both the response type and the first result are present.
        // The cast in each branch assumes the result type matches that response.
        if (value != null && response != null) {
            if (response == PanBoxBleResponse.PanBoxBleResponse_GeneralStatus) {
                val panBoxGeneralStatus = value as PanBoxGeneralStatus

                // The three blocks below keep the periodic update list in step with the state.
                // Each status poll is added only while its activity runs and removed otherwise.
                // For example, a status in TimelapseWaiting adds the timelapse poll and removes
                // the stop-motion and 360 polls.
                if (panBoxGeneralStatus.state == PanBoxState.PanBoxState_Timelapsing ||
                    panBoxGeneralStatus.state == PanBoxState.PanBoxState_TimelapseWaiting)
                {
                    EdelBluetoothManager.addUpdateCommand(EdelCommand.updateTimelapseStatus())
                } else {
                    EdelBluetoothManager.removeUpdateCommand(EdelCommand.updateTimelapseStatus())
                }

                if (panBoxGeneralStatus.state == PanBoxState.PanBoxState_StopmotionRunning ||
                    panBoxGeneralStatus.state == PanBoxState.PanBoxState_StopmotionPositioning)
                {
                    EdelBluetoothManager.addUpdateCommand(EdelCommand.updateStopMotionStatus())
                } else {
                    EdelBluetoothManager.removeUpdateCommand(EdelCommand.updateStopMotionStatus())
                }

                if (panBoxGeneralStatus.state == PanBoxState.PanBoxState_Mode360Positioning ||
                    panBoxGeneralStatus.state == PanBoxState.PanBoxState_Mode360Running)
                {
                    EdelBluetoothManager.addUpdateCommand(EdelCommand.pan360GetStatus())
                } else {
                    EdelBluetoothManager.removeUpdateCommand(EdelCommand.pan360GetStatus())
                }

                // The overload alert requires all of these: the new state is Idle, the alert has
                // not yet fired, the previous stored state was Sliding or Positioning, and
                // motorOverloadFlag equals 1.
                if (panBoxGeneralStatus.state == PanBoxState.PanBoxState_Idle) {
                    if (!overloadNotified) {

                        // This must read the stored status before the panBoxStatus assignment below replaces
                        // it. Otherwise the previous state would already be Idle and the check
                        // could never match.
                        val previousStatus = EdelStateManager.panBoxStatus

                        if (previousStatus != null) {
                            if (previousStatus.state == PanBoxState.PanBoxState_Sliding ||
                                previousStatus.state == PanBoxState.PanBoxState_Positioning) {
                                if (panBoxGeneralStatus.motorOverloadFlag == 1.toShort()) {
                                    overloadNotified = true

                                    val builder = AlertDialog.Builder(this)
                                    builder.setTitle("SliderONE PRO failed to move")
                                    builder.setMessage(getString(R.string.motor_overload_message))
                                    builder.setPositiveButton("OK", null)

                                    builder.create().show()
                                }
                            }
                        }
                    }
                } else {
                    overloadNotified = false
                }

                // Stored after the overload check and before the version and set-point branches
                // read it. Later replies see this as the latest general status.
                EdelStateManager.panBoxStatus = panBoxGeneralStatus

            } else if (response == PanBoxBleResponse.PanBoxBleResponse_TimelapseStatus) {
                EdelStateManager.timelapseStatus = value as TimelapseStatus
            } else if (response == PanBoxBleResponse.PanBoxBleResponse_StopmotionStatus) {
                EdelStateManager.stopMotionStatus = value as StopmotionStatus
            } else if (response == PanBoxBleResponse.PanBoxBleResponse_Mode360Status) {
                EdelStateManager.mode360Status = value as Mode360Status
            } else if (response == PanBoxBleResponse.PanBoxBleResponse_Version) {
                // Version data is stored before the checks, so a later TIMEOUT can decide between
                // restarting the connection and opening the firmware screen.
                val versionData = value as PanBoxVersionData
                EdelStateManager.sliderVersionInfo = versionData

                val firmwareVersion = String.format(
                    "%d.%d",
                    versionData.firmwareVersionMajor,
                    versionData.firmwareVersionMinor
                )
                Log.d("FIRMWARE VERSION", firmwareVersion)

                 // An outdated master firmware opens the firmware screen, and the slave is not
                 // checked. Otherwise the slave is checked against the minimum for the current
                 // mode, which requires a stored general status.
                 if (sliderNeedsFirmware(versionData)) {
                     edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_FIRMWARE, false)
                } else { // check the slave firmware

                     val status = EdelStateManager.panBoxStatus

                     if (status != null) {
                         if (status.mode == PanBoxMode.PanBoxMode_MotionBox_MotionBox_Pan_Tilt) {
                             // A slave minor of 0 or less skips the check. For example, 0.33
                             // against sliderOneFWMajor/Minor 0.34 shows the dialog, while 0.34 or
                             // 1.0 does not.
                             if (versionData.firmwareVersionMinor_slave > 0) {
                                 if (versionData.firmwareVersionMajor_slave < motionBoxFWMajor ||
                                     (versionData.firmwareVersionMajor_slave == motionBoxFWMajor.toShort() && versionData.firmwareVersionMinor_slave < motionBoxFWMinor)
                                 ) {
                                     showSlaveVersionDialog()
                                 }
                             }
                         } else if (status.mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Pan_Slide || status.mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide) {
                             if (versionData.firmwareVersionMinor_slave > 0) {
                                 if (versionData.firmwareVersionMajor_slave < sliderOneFWMajor ||
                                     (versionData.firmwareVersionMajor_slave == sliderOneFWMajor.toShort() && versionData.firmwareVersionMinor_slave < sliderOneFWMinor)
                                 ) {
                                     showSlaveVersionDialog()
                                 }
                             }
                         } else if (status.mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Pan_Slide || status.mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Tilt_Slide) {
                             if (versionData.firmwareVersionMinor_slave > 0) {
                                 if (versionData.firmwareVersionMajor_slave < sliderPlusFWMajor ||
                                     (versionData.firmwareVersionMajor_slave == sliderPlusFWMajor.toShort() && versionData.firmwareVersionMinor_slave < sliderPlusFWMinor)
                                 ) {
                                     showSlaveVersionDialog()
                                 }
                             }
                         }
                     }
                 }
            } else if (response == PanBoxBleResponse.PanBoxBleResponse_MotorSpeedInfo) {
                // The notice is skipped, and the method returns after updating fragments, when the
                // master reports low speed and either the mode is not pan-tilt or the slave also
                // reports low speed. A null stored status counts as not pan-tilt. In every other
                // case the notice is shown.
                val info = value as PanBoxMotorSpeedInfo
                if (info.isMasterLowSpeed == 1.toByte()) {
                     val status = EdelStateManager.panBoxStatus
                     if (status?.mode != PanBoxMode.PanBoxMode_MotionBox_MotionBox_Pan_Tilt || info.isSlaveLowSpeed == 1.toByte()) {
                         updateFragments(bleState)
                         return
                     }
                }

                val settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                val isMotorDialogShowed = settings.getBoolean("isMotorDialogShowed", false)

                // "REMIND ME LATER" only closes the dialog, so it appears again on the next speed
                // reply. "NOT INTERESTED" stores the flag and suppresses it from then on.
                if (!isMotorDialogShowed) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Important Notice about Motion Box")
                    builder.setMessage(getString(R.string.slow_motor_warning_message))

                    builder.setNeutralButton("REMIND ME LATER", null)
                    builder.setNegativeButton("NOT INTERESTED") { dialog, _ ->
                        settings.edit().putBoolean("isMotorDialogShowed", true).apply()
                        dialog.dismiss()
                    }
                    builder.create().show()
                }
            } else if (response == PanBoxBleResponse.PanBoxBleResponse_RecordSetpoint ||
                response == PanBoxBleResponse.PanBoxBleResponse_SlideDetails) {
                // Both response types need a second element in resultArray holding a general
                // status. Only its point-A and point-B flags are copied into the stored status,
                // and nothing is copied when no status is stored.
                val info = value as SlideDetails
                val panBoxGeneralStatus = resultArray[1] as PanBoxGeneralStatus

                // The raw set points are converted to floats without scaling.
                EdelStateManager.startPosition = info.setpointA_raw.toFloat()
                EdelStateManager.endPosition = info.setpointB_raw.toFloat()

                val status = EdelStateManager.panBoxStatus
                status?.isPointA_set = panBoxGeneralStatus.isPointA_set
                status?.isPointB_set = panBoxGeneralStatus.isPointB_set

                // Setting this value makes slideInfo non-null, which lets updateFragments leave
                // the slide-details request path and show the main screen.
                EdelStateManager.slideInfo.value = info

                if (response == PanBoxBleResponse.PanBoxBleResponse_RecordSetpoint) {
                    showSnackbar("NEW POSITION RECORDED")
                }
            }
        }

        updateFragments(bleState)
    }

    /**
     * Confirming disconnects so that a new mode can be chosen. The dialog has no other button, but
     * it can still be dismissed without that action.
     */
    private fun showSlaveVersionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.slave_version_update_text)
        builder.setPositiveButton("OK") { _, _ ->
            EdelBluetoothManager.disconnectForNewMode()
        }
        builder.create().show()
    }

    /**
     * The text is upper-cased and the snackbar is attached to the window's decor view, so it does
     * not depend on which fragment is showing.
     */
    private fun showSnackbar(text: String) {
        val snackbar = Snackbar.make(window.decorView, text.toUpperCase(), Snackbar.LENGTH_SHORT)
        val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        textView.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
        textView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        textView.gravity = Gravity.CENTER
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        snackbar.view.setBackgroundColor(Color.BLACK)
        snackbar.show()
    }

    /**
     * Picks the screen in priority order: firmware screen, flight mode, early BLE states,
     * device-found, then the stored device status. The first three groups and device-found refresh
     * and return early. The status path refreshes once at the end.
     */
    private fun updateFragments(bleState: State?) {
        // While the firmware screen is showing, replies only refresh it and never switch away from
        // it.
        if (edelFragmentManager.getCurrentFragmentType() == EdelFragmentType.EDEL_FRAGMENT_TYPE_FIRMWARE) {
            edelFragmentManager.refreshAllFragments()
            return
        }

        if (EdelStateManager.isFlightModeActive) {
            edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_FLIGHT_MODE, false)
            edelFragmentManager.refreshAllFragments()
            return
        }

        // States not listed here fall through to the status-based choice. A null state also falls
        // through.
        bleState?.let {
            when (it) {
                State.NOT_INITIALIZED,
                State.SCANNING,
                State.SEARCHING,
                State.CONNECTING -> {
                    edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_SEARCH, false)
                    edelFragmentManager.refreshAllFragments()
                    return
                }
                State.DEVICE_FOUND -> {
                    edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, false)
                    edelFragmentManager.refreshAllFragments()
                    return
                }
                else -> {}
            }
        }

        val panBoxStatus = EdelStateManager.panBoxStatus
        panBoxStatus?.let {

            val panBoxState = it.state
            val panBoxMode = it.mode

            // Checks run in this order: slave search flag, no configured mode (which also
            // disconnects), timelapse, stop motion, 360 mode, slave searching, turntable mode,
            // then the idle main screen. The first match wins.
            if (it.isSlaveSearchActive == 1.toShort()) {
                edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_SEARCH, false)
            } else if (panBoxMode == PanBoxMode.PanBoxMode_ConfigurationNone) {
                EdelBluetoothManager.disconnectForNewMode()
                edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, false)
            } else if (panBoxState == PanBoxState.PanBoxState_TimelapseWaiting) {
                edelFragmentManager.setCurrentFragmentType(
                    EdelFragmentType.EDEL_FRAGMENT_TYPE_LOCATING, false)
            } else if (panBoxState == PanBoxState.PanBoxState_Timelapsing) {
                edelFragmentManager.setCurrentFragmentType(
                    EdelFragmentType.EDEL_FRAGMENT_TYPE_TIMELAPSE_STATUS, false)
            } else if (panBoxState == PanBoxState.PanBoxState_StopmotionRunning || panBoxState == PanBoxState.PanBoxState_StopmotionPositioning) {
                edelFragmentManager.setCurrentFragmentType(
                    EdelFragmentType.EDEL_FRAGMENT_TYPE_STOP_MOTION, false)
            } else if (panBoxState == PanBoxState.PanBoxState_Mode360Running || panBoxState == PanBoxState.PanBoxState_Mode360Positioning) {
                edelFragmentManager.setCurrentFragmentType(
                    EdelFragmentType.EDEL_FRAGMENT_TYPE_PAN360_STATUS, false)
            } else if (panBoxState == PanBoxState.PanBoxState_SlaveSearching) { // DO NOT REMOVE THIS LINE BECAUSE IT SHOWS SEARCH SCREEN ON SLAVE SEARCH
                edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_SEARCH, false)
            } else if (panBoxMode == PanBoxMode.PanBoxMode_MotionBox_Turntable) {
                edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_PAN360, false)
            } else if (edelFragmentManager.isBackStackEmpty) {
                if (EdelStateManager.slideInfo.value == null) {
                    EdelBluetoothManager.addCommand(EdelCommand.getSlideDetails(), true)
                } else {
                    edelFragmentManager.setCurrentFragmentType(
                        EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN, false)
                }
            }

            // Runs for every stored status, whichever screen was chosen above.
            updateStatusText(it)
            updateBatteryIndicator(it)
        }

        edelFragmentManager.refreshAllFragments()
    }

    /**
     * States not listed leave the text as "STATUS: " with nothing after it. Sliding and
     * RemoteSlide read as Panning or Tilting in the single pan or tilt modes, and as Sliding
     * otherwise.
     */
    private fun updateStatusText(panBoxGeneralStatus: PanBoxGeneralStatus) {
        val state = panBoxGeneralStatus.state
        val mode = panBoxGeneralStatus.mode

        var panBoxStatusString = "STATUS: "
        if (state == PanBoxState.PanBoxState_Idle) {
            panBoxStatusString += "Idle"
        } else if (state == PanBoxState.PanBoxState_StopmotionPositioning) {
            panBoxStatusString += "Positioning"
        } else if (state == PanBoxState.PanBoxState_StopmotionRunning) {
            panBoxStatusString += "Stop Motion"
        } else if (state == PanBoxState.PanBoxState_Timelapsing || state == PanBoxState.PanBoxState_TimelapseWaiting) {
            panBoxStatusString += "Timelapsing"
        } else if (state == PanBoxState.PanBoxState_RemoteSlide || state == PanBoxState.PanBoxState_Sliding) {
            if (mode == PanBoxMode.PanBoxMode_MotionBox_Pan) {
                panBoxStatusString += "Panning"
            } else if (mode == PanBoxMode.PanBoxMode_MotionBox_Tilt) {
                panBoxStatusString += "Tilting"
            } else {
                panBoxStatusString += "Sliding"
            }
        } else if (state == PanBoxState.PanBoxState_Positioning) {
            panBoxStatusString += "Positioning"
        }

        // findViewById can return null if the layout lacks the view, so the safe call skips the
        // update in that case.
        val statusTextView = findViewById<TextView>(R.id.status_text)
        statusTextView?.setText(panBoxStatusString)
    }

    /**
     * Shows the slave labels and indicator only in the five two-unit modes. The slider modes are
     * labelled M/S and pan-tilt is labelled P/T. Both levels are mapped to icons in bands of 0.2.
     */
    private fun updateBatteryIndicator(panBoxGeneralStatus: PanBoxGeneralStatus) {
        val master_battery_level = panBoxGeneralStatus.batteryLevel
        val slave_battery_level = panBoxGeneralStatus.slaveBatteryLevel
        val mode = panBoxGeneralStatus.mode

        // Every other mode hides the slave views and stops the slave blink, so no slave state
        // stays on screen.
        if (mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Pan_Slide ||
            mode == PanBoxMode.PanBoxMode_MotionBox_MotionBox_Pan_Tilt ||
            mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide ||
            mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Pan_Slide ||
            mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Tilt_Slide) {
            if (mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Pan_Slide ||
                mode == PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide ||
                mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Pan_Slide ||
                mode == PanBoxMode.PanBoxMode_MotionBox_SlideModule_Tilt_Slide
            ) {
                findViewById<TextView>(R.id.master_name_text)?.setText("M:")
                findViewById<TextView>(R.id.slave_name_text)?.setText("S:")
            } else {
                findViewById<TextView>(R.id.master_name_text)?.setText("P:")
                findViewById<TextView>(R.id.slave_name_text)?.setText("T:")
            }

            findViewById<TextView>(R.id.master_name_text)?.setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.slave_name_text)?.setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.slave_battery_indicator)?.setVisibility(View.VISIBLE)

        } else {
            findViewById<TextView>(R.id.master_name_text)?.setVisibility(View.GONE)
            findViewById<TextView>(R.id.slave_name_text)?.setVisibility(View.GONE)
            findViewById<ImageView>(R.id.slave_battery_indicator)?.setVisibility(View.GONE)
            findViewById<ImageView>(R.id.slave_battery_indicator)?.clearAnimation()
        }

        // Bands: below 0.2, 0.2 to under 0.4, 0.4 to under 0.6, 0.6 to under 0.8, and 0.8 or more.
        // For example, 0.5 selects battery_2 and 0.8 selects battery_full.
        if (master_battery_level < 0.2) {
            findViewById<ImageView>(R.id.battery_indicator)?.setImageResource(R.drawable.battery_low_red_0_digit)
        } else if (master_battery_level >= 0.2 && master_battery_level < 0.4) {
            findViewById<ImageView>(R.id.battery_indicator)?.setImageResource(R.drawable.battery_low_red_1_digit)
        } else if (master_battery_level >= 0.4 && master_battery_level < 0.6) {
            findViewById<ImageView>(R.id.battery_indicator)?.setImageResource(R.drawable.battery_2)
        } else if (master_battery_level >= 0.6 && master_battery_level < 0.8) {
            findViewById<ImageView>(R.id.battery_indicator)?.setImageResource(R.drawable.battery_3)
        } else {
            findViewById<ImageView>(R.id.battery_indicator)?.setImageResource(R.drawable.battery_full)
        }

        // Blinks only below 0.2 while not charging. The animation check keeps repeated updates
        // from restarting the blink. While charging, the plugged icon replaces the band icon
        // chosen above.
        if (master_battery_level < 0.2f && panBoxGeneralStatus.isCharging != 1.toShort()) {
            val animation = blinkAnimation
            if (animation != null && findViewById<ImageView>(R.id.battery_indicator)?.animation == null) {
                findViewById<ImageView>(R.id.battery_indicator)?.startAnimation(animation)
            }
        } else {
            findViewById<ImageView>(R.id.battery_indicator)?.clearAnimation()
            if (panBoxGeneralStatus.isCharging == 1.toShort()) {
                findViewById<ImageView>(R.id.battery_indicator)?.setImageResource(R.drawable.pludged_icon)
            }
        }

        // slave battery indicator
        if (slave_battery_level < 0.2) {
            findViewById<ImageView>(R.id.slave_battery_indicator)?.setImageResource(R.drawable.battery_low_red_0_digit)
        } else if (slave_battery_level >= 0.2 && slave_battery_level < 0.4) {
            findViewById<ImageView>(R.id.slave_battery_indicator)?.setImageResource(R.drawable.battery_low_red_1_digit)
        } else if (slave_battery_level >= 0.4 && slave_battery_level < 0.6) {
            findViewById<ImageView>(R.id.slave_battery_indicator)?.setImageResource(R.drawable.battery_2)
        } else if (slave_battery_level >= 0.6 && slave_battery_level < 0.8) {
            findViewById<ImageView>(R.id.slave_battery_indicator)?.setImageResource(R.drawable.battery_3)
        } else {
            findViewById<ImageView>(R.id.slave_battery_indicator)?.setImageResource(R.drawable.battery_full)
        }

        // The slave blink also requires the indicator to be visible, so a hidden slave indicator
        // is never animated.
        if (slave_battery_level < 0.2f && panBoxGeneralStatus.slaveIsCharging != 1.toShort()) {
            val animation = blinkAnimation
            if (animation != null &&
                findViewById<ImageView>(R.id.slave_battery_indicator)?.animation == null &&
                findViewById<ImageView>(R.id.slave_battery_indicator).getVisibility() == View.VISIBLE) {
                findViewById<ImageView>(R.id.slave_battery_indicator)?.startAnimation(animation)
            }
        } else {
            findViewById<ImageView>(R.id.slave_battery_indicator)?.clearAnimation()
            if (panBoxGeneralStatus.slaveIsCharging == 1.toShort()) {
                findViewById<ImageView>(R.id.slave_battery_indicator)?.setImageResource(R.drawable.pludged_icon)
            }
        }
    }

    /**
     * True when the master major is lower, or equal with a lower minor. With the minimum 0.21,
     * version 0.20 returns true and versions 0.21 and 1.0 return false.
     */
    private fun sliderNeedsFirmware(versionData: PanBoxVersionData): Boolean {
        return versionData.firmwareVersionMajor < motionBoxFWMajor || (versionData.firmwareVersionMajor == motionBoxFWMajor.toShort() && versionData.firmwareVersionMinor < motionBoxFWMinor)
    }

    /**
     * Maps fragment commands to screen changes or device commands. GO_TO_MAIN clears the back
     * stack, and STOP queues a stop command. Commands not listed are ignored.
     */
    override fun onFragmentInteraction(command: EdelFragmentCommand) {
        when (command) {
            EdelFragmentCommand.CONVERT_TO_TIMELAPSE -> edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_TIMELAPSE_START, true)
            EdelFragmentCommand.CONVERT_TO_STOP_MOTION -> edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_STOP_MOTION_SETUP, true)
            EdelFragmentCommand.GO_TO_MAIN -> edelFragmentManager.clearBackStack()
            EdelFragmentCommand.STOP -> EdelBluetoothManager.addCommand(EdelCommand.stop(), true)
            EdelFragmentCommand.OPEN_SETTINGS -> edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_SETTINGS, true)
            EdelFragmentCommand.MODE_360 -> edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_PAN360, true)
            EdelFragmentCommand.FIRMWARE_SCREEN -> edelFragmentManager.setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_FIRMWARE, false)
            else -> {}
        }
    }

    /**
     * Clears shared state on disconnect or destroy only in the foreground, because onPause already
     * clears it when the app goes to the background.
     */
    override fun onConnectionChanged(connectionState: EdelConnectionState, bleStatus: State?) {
        if ((connectionState == EdelConnectionState.DISCONNECTED || connectionState == EdelConnectionState.DESTROYED) && !appInBackground) {
            EdelStateManager.cleanUp()
        }
    }

    /**
     * Height over width above 1.7777778, which is 16/9, applies only the layout-stable,
     * layout-fullscreen and fullscreen flags. For example, 2280x1080 gives about 2.11. Other
     * ratios, including any landscape ratio below 1, also use immersive mode and hide the
     * navigation bar.
     */
    internal fun goFullScreen() {
        val metrics = resources.displayMetrics
        val aspectRatio = metrics.heightPixels.toFloat() / metrics.widthPixels.toFloat()
        val uiVisibilityFlags = if (aspectRatio > 1.7777778f) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        window.decorView.systemUiVisibility = uiVisibilityFlags
    }

    /**
     * The fragment manager handles back presses first. The activity's default back action runs
     * only when it returns true.
     */
    override fun onBackPressed() {
        val exit = edelFragmentManager.onBackPressed()
        if (exit) {
            super.onBackPressed()
        }
    }

    companion object {

        // Used to load the 'native-lib' library.
        init {
            // Runs once when the class is first initialized, before any instance is created, so
            // the library is loaded before onCreate runs.
            System.loadLibrary("native-lib")
        }
    }
}
