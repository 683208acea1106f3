/*
 * Declares the Java side of a native device-protocol library as static native methods, with no
 * fields or state held in Java. Getters fetch enum-style constants from native code at run time.
 * Paired new_ and delete_ calls create and release native structures, each named by a long handle.
 * Per-field _get and _set calls take that handle plus the owning Java object. The libPanBox_
 * functions mostly either parse a short array into a structure or take two short arrays. A parse
 * is used in order: create a structure, pass its handle, read fields, then delete it.
 */
package com.lornetec.motionbox.lib;

/**
 * Only declarations live here; every body is in a native library, which must be loaded before the
 * first call, or the call throws UnsatisfiedLinkError. The JVM finds each body by a symbol built
 * from the package, class and method names, with each underscore escaped as "_1". For example,
 * libPanBox_getResponseType binds to
 * Java_com_lornetec_motionbox_lib_libPanBoxJNI_libPanBox_1getResponseType. Renaming or moving any
 * of these breaks that lookup at run time, not at compile time, unless the natives are registered
 * explicitly.
 */
public class libPanBoxJNI {
  /**
   * Each enum-style getter returns a value chosen by the native library, so Java code should
   * compare against these results rather than literal numbers. Every call crosses into native
   * code, so a caller testing many values can read each constant once and keep it.
   */
  public final static native int PanBoxBleResponse_UniqueId_get();

  public final static native int PanBoxBleResponse_Version_get();

  public final static native int PanBoxBleResponse_Configuration_get();

  public final static native int PanBoxBleResponse_RecordSetpoint_get();

  public final static native int PanBoxBleResponse_SpeedTestStatus_get();

  public final static native int PanBoxBleResponse_SlideDetails_get();

  public final static native int PanBoxBleResponse_GeneralStatus_get();

  public final static native int PanBoxBleResponse_BatteryStatus_get();

  public final static native int PanBoxBleResponse_Mode360Status_get();

  public final static native int PanBoxBleResponse_TimelapseStatus_get();

  public final static native int PanBoxBleResponse_StopmotionStatus_get();

  public final static native int PanBoxBleResponse_MotorSpeedInfo_get();

  public final static native int PanBoxBleResponse_FlashMemData_Exp_get();

  public final static native int PanBoxBleResponse_FlashMemData_get();

  public final static native int PanBoxBleResponse_DefaultResponse_get();

  public final static native int PanBoxBleResponse_Unknown_get();

  /**
   * The device constants are read like the response types. The slaveDeviceType field of the
   * general status and the argument of connectToSlaveDevice are both ints, so either can be
   * compared with these fetched values.
   */
  public final static native int SlaveDevice_MotionBox_get();

  public final static native int SlaveDevice_SlideModule_get();

  public final static native int SlaveDevice_SliderOnePro_get();

  /**
   * Takes one short array and returns an int, which can be compared with the response-type getters
   * above. The short element type leaves room for values 128 to 255, which a Java byte would read
   * as negative.
   */
  public final static native int libPanBox_getResponseType(short[] jarg1);

  /**
   * Parse calls take the input array first, then the structure's handle and its Java owner. As a
   * JNI argument, the owner stays reachable for the whole native call, so it cannot be collected
   * while the call uses its memory. This parse returns nothing, so the caller gets no status from
   * it.
   */
  public final static native void libPanBox_parseUniqueID(short[] jarg1, long jarg2, PanBoxVersionData jarg2_);

  /**
   * Fills the same PanBoxVersionData type as parseUniqueID but returns an int. One structure can
   * therefore receive both the version fields and the unique-ID words, through two separate calls
   * on the same handle.
   */
  public final static native int libPanBox_parseVersionInfo(short[] jarg1, long jarg2, PanBoxVersionData jarg2_);

  /**
   * Returns a long that stands for a native PanBoxVersionData. Every field getter, setter and
   * parse call for this type takes it as the first structure argument, and
   * delete_PanBoxVersionData takes it alone.
   */
  public final static native long new_PanBoxVersionData();

  /**
   * Takes only the raw long, so nothing on the Java side stops the same value from being passed
   * again afterwards to a getter, setter, parse call or second delete. The caller has to drop or
   * mark the handle itself.
   */
  public final static native void delete_PanBoxVersionData(long jarg1);

  /**
   * Field accessors take the handle and the owning object in that order, and setters add the new
   * value last. This field is a Java short, so anything written from Java is limited to -32768
   * through 32767.
   */
  public final static native short PanBoxVersionData_firmwareVersionMajor_get(long jarg1, PanBoxVersionData jarg1_);

  public final static native void PanBoxVersionData_firmwareVersionMajor_set(long jarg1, PanBoxVersionData jarg1_, short jarg2);

  public final static native short PanBoxVersionData_firmwareVersionMinor_get(long jarg1, PanBoxVersionData jarg1_);

  public final static native void PanBoxVersionData_firmwareVersionMinor_set(long jarg1, PanBoxVersionData jarg1_, short jarg2);

  /**
   * The _slave fields hold a second major and minor pair beside the main firmware version. They
   * are read and written the same way, each through its own native call.
   */
  public final static native short PanBoxVersionData_firmwareVersionMajor_slave_get(long jarg1, PanBoxVersionData jarg1_);

  public final static native void PanBoxVersionData_firmwareVersionMajor_slave_set(long jarg1, PanBoxVersionData jarg1_, short jarg2);

  public final static native short PanBoxVersionData_firmwareVersionMinor_slave_get(long jarg1, PanBoxVersionData jarg1_);

  public final static native void PanBoxVersionData_firmwareVersionMinor_slave_set(long jarg1, PanBoxVersionData jarg1_, short jarg2);

  public final static native short PanBoxVersionData_hardwareVersionMajor_get(long jarg1, PanBoxVersionData jarg1_);

  public final static native void PanBoxVersionData_hardwareVersionMajor_set(long jarg1, PanBoxVersionData jarg1_, short jarg2);

  public final static native short PanBoxVersionData_hardwareVersionMinor_get(long jarg1, PanBoxVersionData jarg1_);

  public final static native void PanBoxVersionData_hardwareVersionMinor_set(long jarg1, PanBoxVersionData jarg1_, short jarg2);

  public final static native short PanBoxVersionData_bleVersion_get(long jarg1, PanBoxVersionData jarg1_);

  public final static native void PanBoxVersionData_bleVersion_set(long jarg1, PanBoxVersionData jarg1_, short jarg2);

  /**
   * compileTimeEpoch travels as a Java long, which can hold any unsigned 32-bit count, up to
   * 4294967295, without turning negative.
   */
  public final static native long PanBoxVersionData_compileTimeEpoch_get(long jarg1, PanBoxVersionData jarg1_);

  public final static native void PanBoxVersionData_compileTimeEpoch_set(long jarg1, PanBoxVersionData jarg1_, long jarg2);

  /**
   * The unique ID is split across four words, Word0 to Word3, each with its own getter and setter
   * pair. Reading a full ID takes all four getters on the same live handle.
   */
  public final static native long PanBoxVersionData_uniqueID_Word0_get(long jarg1, PanBoxVersionData jarg1_);

  public final static native void PanBoxVersionData_uniqueID_Word0_set(long jarg1, PanBoxVersionData jarg1_, long jarg2);

  public final static native long PanBoxVersionData_uniqueID_Word1_get(long jarg1, PanBoxVersionData jarg1_);

  public final static native void PanBoxVersionData_uniqueID_Word1_set(long jarg1, PanBoxVersionData jarg1_, long jarg2);

  public final static native long PanBoxVersionData_uniqueID_Word2_get(long jarg1, PanBoxVersionData jarg1_);

  public final static native void PanBoxVersionData_uniqueID_Word2_set(long jarg1, PanBoxVersionData jarg1_, long jarg2);

  public final static native long PanBoxVersionData_uniqueID_Word3_get(long jarg1, PanBoxVersionData jarg1_);

  public final static native void PanBoxVersionData_uniqueID_Word3_set(long jarg1, PanBoxVersionData jarg1_, long jarg2);

  /**
   * Both array parameters have the same type, so swapping them compiles without complaint. Keep
   * the argument order exactly as declared, here and in every two-array command below.
   */
  public final static native int libPanBox_sendBleFirmwareData(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_startBleFirmwareUpdate(short[] jarg1, short[] jarg2);

  /**
   * The state field of PanBoxGeneralStatus is an int. Compare it with these fetched PanBoxState
   * values, not with positions in this list.
   */
  public final static native int PanBoxState_Idle_get();

  public final static native int PanBoxState_Positioning_get();

  public final static native int PanBoxState_Sliding_get();

  public final static native int PanBoxState_TimelapseWaiting_get();

  public final static native int PanBoxState_Timelapsing_get();

  public final static native int PanBoxState_MasterWaiting_get();

  public final static native int PanBoxState_SlaveSearching_get();

  public final static native int PanBoxState_Mode360Positioning_get();

  public final static native int PanBoxState_Mode360Running_get();

  public final static native int PanBoxState_StopmotionPositioning_get();

  public final static native int PanBoxState_StopmotionRunning_get();

  public final static native int PanBoxState_RemoteSlide_get();

  /**
   * selectMode takes an int and the general status stores mode as an int. Both can be compared
   * with these fetched values, which need not follow the order in which the getters appear.
   */
  public final static native int PanBoxMode_ConfigurationNone_get();

  public final static native int PanBoxMode_ConfigurationSlave_get();

  public final static native int PanBoxMode_MotionBox_MotionBox_Pan_Slide_get();

  public final static native int PanBoxMode_MotionBox_MotionBox_Pan_Tilt_get();

  public final static native int PanBoxMode_MotionBox_Pan_get();

  public final static native int PanBoxMode_MotionBox_Tilt_get();

  public final static native int PanBoxMode_MotionBox_Turntable_get();

  public final static native int PanBoxMode_MotionBox_Skater_get();

  public final static native int PanBoxMode_MotionBox_Slide_get();

  public final static native int PanBoxMode_MotionBox_SliderONEPro_Pan_Slide_get();

  public final static native int PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide_get();

  public final static native int PanBoxMode_MotionBox_SlideModule_Pan_Slide_get();

  public final static native int PanBoxMode_MotionBox_SlideModule_Tilt_Slide_get();

  /**
   * Direction and action constants are further ints fetched at run time. The general status keeps
   * the last action as the int lastPanBoxAction, which can be compared with the PanBoxAction
   * values.
   */
  public final static native int PanBoxDirection_CW_get();

  public final static native int PanBoxDirection_CCW_get();

  public final static native int PanBoxAction_A_to_B_get();

  public final static native int PanBoxAction_B_to_A_get();

  public final static native int PanBoxAction_Loop_get();

  public final static native int PanBoxAction_Near_to_Far_get();

  /**
   * Every field of PanBoxGeneralStatus is reached by its own native call, so reading the whole
   * status costs one crossing per field. After a parse, read only the fields needed, once each.
   */
  public final static native void PanBoxGeneralStatus_state_set(long jarg1, PanBoxGeneralStatus jarg1_, int jarg2);

  public final static native int PanBoxGeneralStatus_state_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_mode_set(long jarg1, PanBoxGeneralStatus jarg1_, int jarg2);

  public final static native int PanBoxGeneralStatus_mode_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_position_set(long jarg1, PanBoxGeneralStatus jarg1_, int jarg2);

  public final static native int PanBoxGeneralStatus_position_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_lastPanBoxAction_set(long jarg1, PanBoxGeneralStatus jarg1_, int jarg2);

  public final static native int PanBoxGeneralStatus_lastPanBoxAction_get(long jarg1, PanBoxGeneralStatus jarg1_);

  /**
   * Flag-like fields arrive as short, not boolean, so the caller decides how a value maps to true.
   * Comparing with 1 and testing for non-zero agree only when the native side stores 0 or 1 alone.
   */
  public final static native void PanBoxGeneralStatus_isSlaveSearchActive_set(long jarg1, PanBoxGeneralStatus jarg1_, short jarg2);

  public final static native short PanBoxGeneralStatus_isSlaveSearchActive_get(long jarg1, PanBoxGeneralStatus jarg1_);

  /**
   * isPointA_set carries its own underscore, so its accessors end in _set_set and _set_get. The
   * doubled suffix belongs to the name; it is not a setter calling a setter.
   */
  public final static native void PanBoxGeneralStatus_isPointA_set_set(long jarg1, PanBoxGeneralStatus jarg1_, short jarg2);

  public final static native short PanBoxGeneralStatus_isPointA_set_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_isPointB_set_set(long jarg1, PanBoxGeneralStatus jarg1_, short jarg2);

  public final static native short PanBoxGeneralStatus_isPointB_set_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_slaveDeviceType_set(long jarg1, PanBoxGeneralStatus jarg1_, int jarg2);

  public final static native int PanBoxGeneralStatus_slaveDeviceType_get(long jarg1, PanBoxGeneralStatus jarg1_);

  /**
   * Battery levels are floats for both the main and the slave device. The slave's charging and
   * connection fields come back as shorts, like the other flags.
   */
  public final static native void PanBoxGeneralStatus_slaveBatteryLevel_set(long jarg1, PanBoxGeneralStatus jarg1_, float jarg2);

  public final static native float PanBoxGeneralStatus_slaveBatteryLevel_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_slaveIsCharging_set(long jarg1, PanBoxGeneralStatus jarg1_, short jarg2);

  public final static native short PanBoxGeneralStatus_slaveIsCharging_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_slaveHaveGoodConnection_set(long jarg1, PanBoxGeneralStatus jarg1_, short jarg2);

  public final static native short PanBoxGeneralStatus_slaveHaveGoodConnection_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_overspeedFlag_set(long jarg1, PanBoxGeneralStatus jarg1_, short jarg2);

  public final static native short PanBoxGeneralStatus_overspeedFlag_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_motorOverloadFlag_set(long jarg1, PanBoxGeneralStatus jarg1_, short jarg2);

  public final static native short PanBoxGeneralStatus_motorOverloadFlag_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_lowSpeedFlag_set(long jarg1, PanBoxGeneralStatus jarg1_, short jarg2);

  public final static native short PanBoxGeneralStatus_lowSpeedFlag_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_isCharging_set(long jarg1, PanBoxGeneralStatus jarg1_, short jarg2);

  public final static native short PanBoxGeneralStatus_isCharging_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_positionPercentage_set(long jarg1, PanBoxGeneralStatus jarg1_, byte jarg2);

  /**
   * positionPercentage is a Java byte and therefore signed. Any native value from 128 to 255 reads
   * as negative; for example, 200 reads as -56, and masking with 0xFF restores 200.
   */
  public final static native byte PanBoxGeneralStatus_positionPercentage_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_batteryLevel_set(long jarg1, PanBoxGeneralStatus jarg1_, float jarg2);

  public final static native float PanBoxGeneralStatus_batteryLevel_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_isDeviceUpright_set(long jarg1, PanBoxGeneralStatus jarg1_, short jarg2);

  public final static native short PanBoxGeneralStatus_isDeviceUpright_get(long jarg1, PanBoxGeneralStatus jarg1_);

  public final static native void PanBoxGeneralStatus_calibrationRequired_set(long jarg1, PanBoxGeneralStatus jarg1_, short jarg2);

  public final static native short PanBoxGeneralStatus_calibrationRequired_get(long jarg1, PanBoxGeneralStatus jarg1_);

  /**
   * targetLearnState is an int. Compare it with the TargetLearnState values fetched at the end of
   * the class.
   */
  public final static native void PanBoxGeneralStatus_targetLearnState_set(long jarg1, PanBoxGeneralStatus jarg1_, int jarg2);

  public final static native int PanBoxGeneralStatus_targetLearnState_get(long jarg1, PanBoxGeneralStatus jarg1_);

  /**
   * A general-status handle created here lives until delete_PanBoxGeneralStatus. parseSlideDetails
   * takes one as well, so a single handle may need to stay alive across both parse calls.
   */
  public final static native long new_PanBoxGeneralStatus();

  /**
   * Takes the received array first and the structure second, and returns nothing. Fields are read
   * afterwards through the getters on the same handle.
   */
  public final static native void libPanBox_parseGeneralStatus(short[] jarg1, long jarg2, PanBoxGeneralStatus jarg2_);

  public final static native void delete_PanBoxGeneralStatus(long jarg1);

  public final static native void PanBoxSpeedTestStatus_state_set(long jarg1, PanBoxSpeedTestStatus jarg1_, int jarg2);

  public final static native int PanBoxSpeedTestStatus_state_get(long jarg1, PanBoxSpeedTestStatus jarg1_);

  public final static native void PanBoxSpeedTestStatus_positionHighRes_set(long jarg1, PanBoxSpeedTestStatus jarg1_, int jarg2);

  public final static native int PanBoxSpeedTestStatus_positionHighRes_get(long jarg1, PanBoxSpeedTestStatus jarg1_);

  public final static native void PanBoxSpeedTestStatus_positionLowRes_set(long jarg1, PanBoxSpeedTestStatus jarg1_, int jarg2);

  public final static native int PanBoxSpeedTestStatus_positionLowRes_get(long jarg1, PanBoxSpeedTestStatus jarg1_);

  /**
   * Speed-test time, data length and base address all travel as longs. Values past the int range,
   * for example 3000000000, therefore reach Java without sign wrap.
   */
  public final static native void PanBoxSpeedTestStatus_time_set(long jarg1, PanBoxSpeedTestStatus jarg1_, long jarg2);

  public final static native long PanBoxSpeedTestStatus_time_get(long jarg1, PanBoxSpeedTestStatus jarg1_);

  public final static native void PanBoxSpeedTestStatus_dataLenght_set(long jarg1, PanBoxSpeedTestStatus jarg1_, long jarg2);

  public final static native long PanBoxSpeedTestStatus_dataLenght_get(long jarg1, PanBoxSpeedTestStatus jarg1_);

  public final static native void PanBoxSpeedTestStatus_baseAddr_set(long jarg1, PanBoxSpeedTestStatus jarg1_, long jarg2);

  public final static native long PanBoxSpeedTestStatus_baseAddr_get(long jarg1, PanBoxSpeedTestStatus jarg1_);

  public final static native void PanBoxSpeedTestStatus_isDeviceUpright_set(long jarg1, PanBoxSpeedTestStatus jarg1_, short jarg2);

  public final static native short PanBoxSpeedTestStatus_isDeviceUpright_get(long jarg1, PanBoxSpeedTestStatus jarg1_);

  public final static native long new_PanBoxSpeedTestStatus();

  /**
   * Fills a PanBoxSpeedTestStatus structure. parseSpeedTestData near the end works differently,
   * writing into caller-supplied int and long arrays instead of a structure.
   */
  public final static native void libPanBox_parseSpeedTestStatusData(short[] jarg1, long jarg2, PanBoxSpeedTestStatus jarg2_);

  public final static native void delete_PanBoxSpeedTestStatus(long jarg1);

  /**
   * SlideDetails holds int setpoints and float speed limits, and every accessor keeps the _raw
   * suffix in its name.
   */
  public final static native void SlideDetails_setpointA_raw_set(long jarg1, SlideDetails jarg1_, int jarg2);

  public final static native int SlideDetails_setpointA_raw_get(long jarg1, SlideDetails jarg1_);

  public final static native void SlideDetails_setpointB_raw_set(long jarg1, SlideDetails jarg1_, int jarg2);

  public final static native int SlideDetails_setpointB_raw_get(long jarg1, SlideDetails jarg1_);

  public final static native void SlideDetails_deviceMinSpeed_raw_set(long jarg1, SlideDetails jarg1_, float jarg2);

  public final static native float SlideDetails_deviceMinSpeed_raw_get(long jarg1, SlideDetails jarg1_);

  public final static native void SlideDetails_deviceMaxSpeed_raw_set(long jarg1, SlideDetails jarg1_, float jarg2);

  public final static native float SlideDetails_deviceMaxSpeed_raw_get(long jarg1, SlideDetails jarg1_);

  public final static native long new_SlideDetails();

  /**
   * Works on two structures in one call, the SlideDetails handle and a PanBoxGeneralStatus handle,
   * each with its owner. Both must come from live new_ calls, and neither may be deleted before
   * the call returns.
   */
  public final static native void libPanBox_parseSlideDetails(short[] jarg1, long jarg2, SlideDetails jarg2_, long jarg3, PanBoxGeneralStatus jarg3_);

  public final static native void delete_SlideDetails(long jarg1);

  /**
   * Battery capacity and temperature both come back as shorts. This is separate from the float
   * batteryLevel in the general status.
   */
  public final static native void PanBoxBatteryStatus_batteryCapacity_set(long jarg1, PanBoxBatteryStatus jarg1_, short jarg2);

  public final static native short PanBoxBatteryStatus_batteryCapacity_get(long jarg1, PanBoxBatteryStatus jarg1_);

  public final static native void PanBoxBatteryStatus_temperature_set(long jarg1, PanBoxBatteryStatus jarg1_, short jarg2);

  public final static native short PanBoxBatteryStatus_temperature_get(long jarg1, PanBoxBatteryStatus jarg1_);

  public final static native long new_PanBoxBatteryStatus();

  public final static native void libPanBox_parseBatteryStatus(short[] jarg1, long jarg2, PanBoxBatteryStatus jarg2_);

  public final static native void delete_PanBoxBatteryStatus(long jarg1);

  /**
   * The low-speed indicators here are Java bytes, unlike the short flags of the general status.
   * Any value above 127 on the native side would therefore read as negative.
   */
  public final static native void PanBoxMotorSpeedInfo_isMasterLowSpeed_set(long jarg1, PanBoxMotorSpeedInfo jarg1_, byte jarg2);

  public final static native byte PanBoxMotorSpeedInfo_isMasterLowSpeed_get(long jarg1, PanBoxMotorSpeedInfo jarg1_);

  public final static native void PanBoxMotorSpeedInfo_isSlaveLowSpeed_set(long jarg1, PanBoxMotorSpeedInfo jarg1_, byte jarg2);

  public final static native byte PanBoxMotorSpeedInfo_isSlaveLowSpeed_get(long jarg1, PanBoxMotorSpeedInfo jarg1_);

  public final static native long new_PanBoxMotorSpeedInfo();

  public final static native void libPanBox_parseMotorSpeedInfo(short[] jarg1, long jarg2, PanBoxMotorSpeedInfo jarg2_);

  public final static native void delete_PanBoxMotorSpeedInfo(long jarg1);

  /**
   * Every timelapse field is a long, read and written through the handle like the other
   * structures.
   */
  public final static native void TimelapseStatus_startTimeEpoch_set(long jarg1, TimelapseStatus jarg1_, long jarg2);

  public final static native long TimelapseStatus_startTimeEpoch_get(long jarg1, TimelapseStatus jarg1_);

  public final static native void TimelapseStatus_postponeTimeSec_set(long jarg1, TimelapseStatus jarg1_, long jarg2);

  public final static native long TimelapseStatus_postponeTimeSec_get(long jarg1, TimelapseStatus jarg1_);

  public final static native void TimelapseStatus_shotCounterUntil_set(long jarg1, TimelapseStatus jarg1_, long jarg2);

  public final static native long TimelapseStatus_shotCounterUntil_get(long jarg1, TimelapseStatus jarg1_);

  public final static native void TimelapseStatus_shotCounterTotalPlanned_set(long jarg1, TimelapseStatus jarg1_, long jarg2);

  public final static native long TimelapseStatus_shotCounterTotalPlanned_get(long jarg1, TimelapseStatus jarg1_);

  public final static native void TimelapseStatus_howLongAreWeHereForSec_set(long jarg1, TimelapseStatus jarg1_, long jarg2);

  public final static native long TimelapseStatus_howLongAreWeHereForSec_get(long jarg1, TimelapseStatus jarg1_);

  public final static native long new_TimelapseStatus();

  /**
   * Unlike parseGeneralStatus, this parse returns an int, as do the stop-motion, 360-mode, version
   * and settings parses. A caller that drops that int keeps no status from the call.
   */
  public final static native int libPanBox_parseTimelapseStatus(short[] jarg1, long jarg2, TimelapseStatus jarg2_);

  public final static native void delete_TimelapseStatus(long jarg1);

  /**
   * Stop-motion status mixes a float frame rate with long shot counters.
   */
  public final static native void StopmotionStatus_framesPerSecond_set(long jarg1, StopmotionStatus jarg1_, float jarg2);

  public final static native float StopmotionStatus_framesPerSecond_get(long jarg1, StopmotionStatus jarg1_);

  public final static native void StopmotionStatus_shotCounterUntil_set(long jarg1, StopmotionStatus jarg1_, long jarg2);

  public final static native long StopmotionStatus_shotCounterUntil_get(long jarg1, StopmotionStatus jarg1_);

  public final static native void StopmotionStatus_shotCounterTotalPlanned_set(long jarg1, StopmotionStatus jarg1_, long jarg2);

  public final static native long StopmotionStatus_shotCounterTotalPlanned_get(long jarg1, StopmotionStatus jarg1_);

  public final static native long new_StopmotionStatus();

  public final static native int libPanBox_parseStopmotionStatus(short[] jarg1, long jarg2, StopmotionStatus jarg2_);

  public final static native void delete_StopmotionStatus(long jarg1);

  /**
   * Mode360Action and Mode360ActionType each have ManualShoot and AutomaticShoot values, but
   * fetched by different getters, so nothing here makes them equal. Compare last360ModeAction and
   * actionType each with the set whose name it matches.
   */
  public final static native int Mode360Action_Idle_get();

  public final static native int Mode360Action_ManualShoot_get();

  public final static native int Mode360Action_AutomaticShoot_get();

  public final static native int Mode360ActionType_ManualShoot_get();

  public final static native int Mode360ActionType_AutomaticShoot_get();

  public final static native void Mode360Status_actionType_set(long jarg1, Mode360Status jarg1_, int jarg2);

  public final static native int Mode360Status_actionType_get(long jarg1, Mode360Status jarg1_);

  public final static native void Mode360Status_last360ModeAction_set(long jarg1, Mode360Status jarg1_, int jarg2);

  public final static native int Mode360Status_last360ModeAction_get(long jarg1, Mode360Status jarg1_);

  /**
   * tiltPassesUntil is a long, like the shot counters. calculateMode360TiltPassesDegree also takes
   * a single long.
   */
  public final static native void Mode360Status_tiltPassesUntil_set(long jarg1, Mode360Status jarg1_, long jarg2);

  public final static native long Mode360Status_tiltPassesUntil_get(long jarg1, Mode360Status jarg1_);

  public final static native void Mode360Status_shotCounterUntil_set(long jarg1, Mode360Status jarg1_, long jarg2);

  public final static native long Mode360Status_shotCounterUntil_get(long jarg1, Mode360Status jarg1_);

  public final static native void Mode360Status_shotCounterTotalPlanned_set(long jarg1, Mode360Status jarg1_, long jarg2);

  public final static native long Mode360Status_shotCounterTotalPlanned_get(long jarg1, Mode360Status jarg1_);

  public final static native long new_Mode360Status();

  public final static native int libPanBox_parseMode360Status(short[] jarg1, long jarg2, Mode360Status jarg2_);

  public final static native void delete_Mode360Status(long jarg1);

  /**
   * isBuzzerMuted is a signed byte and deepSleepPeriod a long. One PanBoxSettings structure is
   * filled by parseSettings and can be passed to writeSettings.
   */
  public final static native void PanBoxSettings_isBuzzerMuted_set(long jarg1, PanBoxSettings jarg1_, byte jarg2);

  public final static native byte PanBoxSettings_isBuzzerMuted_get(long jarg1, PanBoxSettings jarg1_);

  public final static native void PanBoxSettings_deepSleepPeriod_set(long jarg1, PanBoxSettings jarg1_, long jarg2);

  public final static native long PanBoxSettings_deepSleepPeriod_get(long jarg1, PanBoxSettings jarg1_);

  public final static native long new_PanBoxSettings();

  public final static native int libPanBox_parseSettings(short[] jarg1, long jarg2, PanBoxSettings jarg2_);

  public final static native void delete_PanBoxSettings(long jarg1);

  /**
   * Takes two short arrays and a settings handle. A structure can be parsed, changed through the
   * setters, then passed here, and it must stay undeleted until this returns.
   */
  public final static native int libPanBox_writeSettings(short[] jarg1, short[] jarg2, long jarg3, PanBoxSettings jarg3_);

  /**
   * readFlash and most command calls below share one shape: two short arrays in, an int out, and
   * any extra arguments after the arrays.
   */
  public final static native int libPanBox_readFlash(short[] jarg1, short[] jarg2);

  /**
   * controlChecksum and appendChecksum take one array plus a short, rather than the second array
   * used by the command calls around them.
   */
  public final static native int libPanBox_controlChecksum(short[] jarg1, short jarg2);

  public final static native int libPanBox_appendChecksum(short[] jarg1, short jarg2);

  public final static native int libPanBox_stopmotionShoot(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_stopmotionShootAndMove(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_mode360AutomaticShoot(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_mode360ManualShoot(short[] jarg1, short[] jarg2);

  /**
   * The float[] in last place is the only parameter through which native code can return more than
   * the int. Java passes primitives by value and arrays by reference, so pass an array the caller
   * owns.
   */
  public final static native int libPanBox_startSlide(short[] jarg1, short[] jarg2, int jarg3, int jarg4, float jarg5, float jarg6, float jarg7, float jarg8, float jarg9, int jarg10, float[] jarg11);

  /**
   * Same signature as startSlide, so a call compiles against either. Only the native body each one
   * binds to differs.
   */
  public final static native int libPanBox_startSlide_withSlave(short[] jarg1, short[] jarg2, int jarg3, int jarg4, float jarg5, float jarg6, float jarg7, float jarg8, float jarg9, int jarg10, float[] jarg11);

  public final static native int libPanBox_updateHeadSpeed_panAndSlide(short[] jarg1, short[] jarg2, int jarg3);

  /**
   * Twenty-nine positional arguments, with float arrays side by side (jarg18 and jarg19, jarg21 to
   * jarg24). Swapping two of the same type compiles and runs without error. Besides the short
   * arrays, the float arrays and int[] jarg25 are the only parameters native code can write values
   * into.
   */
  public final static native int libPanBox_calculateTimelapseParameters(short[] jarg1, short[] jarg2, int jarg3, int jarg4, float jarg5, float jarg6, float jarg7, float jarg8, float jarg9, int jarg10, float jarg11, float jarg12, long jarg13, long jarg14, short jarg15, float[] jarg16, int jarg17, float[] jarg18, float[] jarg19, int jarg20, float[] jarg21, float[] jarg22, float[] jarg23, float[] jarg24, int[] jarg25, int jarg26, float jarg27, float[] jarg28, short jarg29);

  /**
   * Follows the timelapse layout with fewer arguments. Its float arrays, jarg13 and jarg15 to
   * jarg18, are the only writable parameters besides the short arrays.
   */
  public final static native int libPanBox_calculateStopmotionParameters(short[] jarg1, short[] jarg2, int jarg3, int jarg4, float jarg5, float jarg6, float jarg7, float jarg8, float jarg9, int jarg10, float jarg11, short jarg12, float[] jarg13, int jarg14, float[] jarg15, float[] jarg16, float[] jarg17, float[] jarg18, int jarg19);

  /**
   * Has no result arrays, so beyond the two short arrays its only output is the int.
   */
  public final static native int libPanBox_calculateMode360Parameters(short[] jarg1, short[] jarg2, int jarg3, int jarg4, long jarg5, float jarg6, float jarg7, float jarg8);

  /**
   * Works from one long and returns a float, with no buffer or structure. It can be called without
   * any message array or handle.
   */
  public final static native float libPanBox_calculateMode360TiltPassesDegree(long jarg1);

  /**
   * gotoLocation and setSetpoint take a short after the two arrays. setBacklash, selectMode,
   * connectToSlaveDevice and targetLearn take an int in that place instead.
   */
  public final static native int libPanBox_gotoLocation(short[] jarg1, short[] jarg2, short jarg3);

  public final static native int libPanBox_tiltTurnStop(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_turnUp(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_turnDown(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_turnCW(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_turnCCW(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_selectMode(short[] jarg1, short[] jarg2, int jarg3);

  public final static native int libPanBox_turnStop(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_stopAction(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_takeIntoFlightMode(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_calibrationDone(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_recalibrate(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_setBacklash(short[] jarg1, short[] jarg2, int jarg3);

  public final static native int libPanBox_setSetpoint(short[] jarg1, short[] jarg2, short jarg3);

  public final static native int libPanBox_connectToSlaveDevice(short[] jarg1, short[] jarg2, int jarg3);

  public final static native int libPanBox_abortSearchingForSlaveDevice(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_disconnectFromDevice(short[] jarg1, short[] jarg2);

  /**
   * The int can be compared with or drawn from the TargetLearnCmd values fetched at the end of the
   * class.
   */
  public final static native int libPanBox_targetLearn(short[] jarg1, short[] jarg2, int jarg3);

  /**
   * The remote-slide updates take floats after the arrays. Slide, pan-and-tilt and slave raw take
   * two, single-axis and slave take one, and the pan-and-tilt raw form takes four.
   */
  public final static native int libPanBox_remoteSlide_update(short[] jarg1, short[] jarg2, float jarg3, float jarg4);

  public final static native int libPanBox_remoteSlide_panTilt_update(short[] jarg1, short[] jarg2, float jarg3, float jarg4);

  public final static native int libPanBox_remoteSlide_panTilt_update_raw(short[] jarg1, short[] jarg2, float jarg3, float jarg4, float jarg5, float jarg6);

  public final static native int libPanBox_remoteSlide_pan_update(short[] jarg1, short[] jarg2, float jarg3);

  public final static native int libPanBox_remoteSlide_tilt_update(short[] jarg1, short[] jarg2, float jarg3);

  public final static native int libPanBox_slaveRemoteSlide_update(short[] jarg1, short[] jarg2, float jarg3);

  public final static native int libPanBox_slaveRemoteSlide_update_raw(short[] jarg1, short[] jarg2, float jarg3, float jarg4);

  /**
   * Takes one float after the two arrays and returns an int, like the other command calls.
   */
  public final static native int libPanBox_startSpeedTest(short[] jarg1, short[] jarg2, float jarg3);

  /**
   * getSlideDetails, getGeneralStatus and getBatteryStatus return void, while the other get calls
   * return an int. The get calls match the parse calls by name but take two short arrays and no
   * structure.
   */
  public final static native void libPanBox_getSlideDetails(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_getUniqueID(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_getVersionInfo(short[] jarg1, short[] jarg2);

  public final static native void libPanBox_getGeneralStatus(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_getSpeedTestStatus(short[] jarg1, short[] jarg2);

  public final static native void libPanBox_getBatteryStatus(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_getMotorSpeedInfo(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_getMode360Status(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_getTimelapseStatus(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_getStopmotionStatus(short[] jarg1, short[] jarg2);

  public final static native int libPanBox_getSettings(short[] jarg1, short[] jarg2);

  /**
   * Writes into an int array and two long arrays rather than a structure, and returns nothing.
   * Those three arrays are the only parameters that can carry values back, so the caller supplies
   * all of them.
   */
  public final static native void libPanBox_parseSpeedTestData(short[] jarg1, int[] jarg2, long[] jarg3, long[] jarg4);

  /**
   * The remote-slide constants come back as doubles, but the update calls above take floats.
   * Passing one needs an explicit narrowing cast, which may lose precision.
   */
  public final static native double REMOTESLIDE_CONSTANT_REFLEX_get();

  public final static native double REMOTESLIDE_PAN_CONSTANT_REFLEX_get();

  public final static native double REMOTESLIDE_TILT_CONSTANT_REFLEX_get();

  public final static native double REMOTESLIDE_SLAVE_CONSTANT_REFLEX_get();

  public final static native double REMOTESLIDE_CONSTANT_SMOOTH_REFLEX_get();

  public final static native double REMOTESLIDE_CONSTANT_SPEED_get();

  /**
   * TargetLearnCmd and TargetLearnState are separate sets fetched by separate getters. The
   * commands pair with the targetLearn call and the states with the targetLearnState field of the
   * general status.
   */
  public final static native int TargetLearnCmd_LearnPos1_get();

  public final static native int TargetLearnCmd_LearnPos2_And_TryToLock_get();

  public final static native int TargetLearnCmd_ClearTarget_get();

  public final static native int TargetLearnState_TargetLearning_None_get();

  public final static native int TargetLearnState_TargetLearning_Step1_get();

  public final static native int TargetLearnState_TargetLearning_Step2_get();

  public final static native int TargetLearnState_TargetLearning_Learned_get();

}
