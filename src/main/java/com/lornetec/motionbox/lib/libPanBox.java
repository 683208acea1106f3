/*
 * Static entry points for talking to the device, each forwarding its arguments unchanged to the
 * matching libPanBoxJNI call and returning its int, float or nothing. Command methods take an in
 * and an out short array. Parse methods take a received array and a record object, passing the
 * record's native pointer from getCPtr along with the object itself. Enum arguments cross as
 * swigValue codes, and the one enum result is turned back with swigToEnum. No array length, count
 * or range is checked on the Java side.
 */
package com.lornetec.motionbox.lib;

public class libPanBox implements libPanBoxConstants {

  /**
   * charCount is a short, so counts above 32767 cannot be expressed; the result is returned
   * exactly as libPanBoxJNI gives it.
   */
  public static int libPanBox_appendChecksum(short[] out, short charCount) {
    return libPanBoxJNI.libPanBox_appendChecksum(out, charCount);
  }

  /**
   * Counterpart of libPanBox_appendChecksum for received data; the int result comes straight from
   * libPanBoxJNI and is not interpreted here.
   */
  public static int libPanBox_controlChecksum(short[] in, short charCount) {
    return libPanBoxJNI.libPanBox_controlChecksum(in, charCount);
  }

  /**
   * The native code is mapped back through PanBoxBleResponse.swigToEnum, so callers get the enum
   * object rather than the raw int.
   */
  public static PanBoxBleResponse libPanBox_getResponseType(short[] in) {
    return PanBoxBleResponse.swigToEnum(libPanBoxJNI.libPanBox_getResponseType(in));
  }

  /**
   * Returns nothing, unlike most commands here, so there is no status code to check.
   */
  public static void libPanBox_getGeneralStatus(short[] in, short[] out) {
    libPanBoxJNI.libPanBox_getGeneralStatus(in, out);
  }

  /**
   * The record is passed both as its native pointer and as the object, so it stays referenced for
   * the whole call.
   */
  public static void libPanBox_parseGeneralStatus(short[] in, PanBoxGeneralStatus generalStatus) {
    libPanBoxJNI.libPanBox_parseGeneralStatus(in, PanBoxGeneralStatus.getCPtr(generalStatus), generalStatus);
  }

  public static void libPanBox_getBatteryStatus(short[] in, short[] out) {
    libPanBoxJNI.libPanBox_getBatteryStatus(in, out);
  }

  public static void libPanBox_parseBatteryStatus(short[] in, PanBoxBatteryStatus batteryStatus) {
    libPanBoxJNI.libPanBox_parseBatteryStatus(in, PanBoxBatteryStatus.getCPtr(batteryStatus), batteryStatus);
  }

  /**
   * Like libPanBox_getGeneralStatus, this returns void and gives no status code.
   */
  public static void libPanBox_getSlideDetails(short[] in, short[] out) {
    libPanBoxJNI.libPanBox_getSlideDetails(in, out);

  }

  /**
   * Needs two records, the details to fill and a general status, each passed as pointer plus
   * object.
   */
  public static void libPanBox_parseSlideDetails(short[] in, SlideDetails details, PanBoxGeneralStatus status) {
    libPanBoxJNI.libPanBox_parseSlideDetails(in, SlideDetails.getCPtr(details), details, PanBoxGeneralStatus.getCPtr(status), status);
  }

  /**
   * selectedMode crosses as its integer code; a null mode throws NullPointerException before any
   * native call.
   */
  public static int libPanBox_selectMode(short[] in, short[] out, PanBoxMode selectedMode) {
    return libPanBoxJNI.libPanBox_selectMode(in, out, selectedMode.swigValue());
  }

  /**
   * Like the other commands it returns the native int unmodified; nothing here enforces calling
   * libPanBox_recalibrate before libPanBox_calibrationDone.
   */
  public static int libPanBox_recalibrate(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_recalibrate(in, out);
  }

  public static int libPanBox_calibrationDone(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_calibrationDone(in, out);
  }

  /**
   * setpoint, and location in libPanBox_gotoLocation, are shorts, so only values from -32768 to
   * 32767 can be passed.
   */
  public static int libPanBox_setSetpoint(short[] in, short[] out, short setpoint) {
    return libPanBoxJNI.libPanBox_setSetpoint(in, out, setpoint);
  }

  public static int libPanBox_gotoLocation(short[] in, short[] out, short location) {
    return libPanBoxJNI.libPanBox_gotoLocation(in, out, location);
  }

  /**
   * panSpeedNorm is forwarded without clamping or scaling; the same holds for the tilt and
   * combined pan-tilt variants below.
   */
  public static int libPanBox_remoteSlide_pan_update(short[] in, short[] out, float panSpeedNorm) {
    return libPanBoxJNI.libPanBox_remoteSlide_pan_update(in, out, panSpeedNorm);
  }

  public static int libPanBox_remoteSlide_tilt_update(short[] in, short[] out, float tiltSpeedNorm) {
    return libPanBoxJNI.libPanBox_remoteSlide_tilt_update(in, out, tiltSpeedNorm);
  }

  /**
   * turnUp, turnDown and tiltTurnStop take no speed; only the in and out arrays are forwarded.
   */
  public static int libPanBox_turnUp(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_turnUp(in, out);
  }

  public static int libPanBox_turnDown(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_turnDown(in, out);
  }

  public static int libPanBox_tiltTurnStop(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_tiltTurnStop(in, out);
  }

  public static int libPanBox_remoteSlide_panTilt_update(short[] in, short[] out, float panSpeedNorm, float tiltSpeedNorm) {
    return libPanBoxJNI.libPanBox_remoteSlide_panTilt_update(in, out, panSpeedNorm, tiltSpeedNorm);
  }

  /**
   * The raw speeds travel alongside the normalized ones; nothing here relates the two pairs.
   */
  public static int libPanBox_remoteSlide_panTilt_update_raw(short[] in, short[] out, float panSpeedNorm, float tiltSpeedNorm, float panSpeedRaw, float tiltSpeedRaw) {
    return libPanBoxJNI.libPanBox_remoteSlide_panTilt_update_raw(in, out, panSpeedNorm, tiltSpeedNorm, panSpeedRaw, tiltSpeedRaw);
  }

  public static int libPanBox_turnCW(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_turnCW(in, out);
  }

  public static int libPanBox_turnCCW(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_turnCCW(in, out);
  }

  public static int libPanBox_turnStop(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_turnStop(in, out);
  }

  /**
   * Takes two floats where libPanBox_slaveRemoteSlide_update takes one; both are forwarded
   * unchanged.
   */
  public static int libPanBox_remoteSlide_update(short[] in, short[] out, float slideSpeedNorm, float slideSpeedConst) {
    return libPanBoxJNI.libPanBox_remoteSlide_update(in, out, slideSpeedNorm, slideSpeedConst);
  }

  public static int libPanBox_slaveRemoteSlide_update(short[] in, short[] out, float slideSpeedNorm) {
    return libPanBoxJNI.libPanBox_slaveRemoteSlide_update(in, out, slideSpeedNorm);
  }

  public static int libPanBox_slaveRemoteSlide_update_raw(short[] in, short[] out, float slideSpeedNorm, float slideSpeedRaw) {
    return libPanBoxJNI.libPanBox_slaveRemoteSlide_update_raw(in, out, slideSpeedNorm, slideSpeedRaw);
  }

  /**
   * slideSpeed is an int here, unlike the float speeds of the remote-slide methods.
   */
  public static int libPanBox_updateHeadSpeed_panAndSlide(short[] in, short[] out, int slideSpeed) {
    return libPanBoxJNI.libPanBox_updateHeadSpeed_panAndSlide(in, out, slideSpeed);
  }

  public static int libPanBox_startSlide_withSlave(short[] in, short[] out, int startPosition, int endPosition, float speed, float accelerationIn, float accelerationOut, int idleStart, int idleEnd, PanBoxAction action, float[] duration) {
    // Same arguments as libPanBox_startSlide. duration is passed through as given.
    return libPanBoxJNI.libPanBox_startSlide_withSlave(in, out, startPosition, endPosition, speed, accelerationIn, accelerationOut, idleStart, idleEnd, action.swigValue(), duration);
  }

  /**
   * action crosses as its code, so a null action throws NullPointerException here; duration is
   * handed over as the caller's array.
   */
  public static int libPanBox_startSlide(short[] in, short[] out, int startPosition, int endPosition, float speed, float accelerationIn, float accelerationOut, int idleStart, int idleEnd, PanBoxAction action, float[] duration) {
    return libPanBoxJNI.libPanBox_startSlide(in, out, startPosition, endPosition, speed, accelerationIn, accelerationOut, idleStart, idleEnd, action.swigValue(), duration);
  }

  /**
   * action crosses as its TargetLearnCmd code.
   */
  public static int libPanBox_targetLearn(short[] in, short[] out, TargetLearnCmd action) {
    return libPanBoxJNI.libPanBox_targetLearn(in, out, action.swigValue());
  }

  public static int libPanBox_stopAction(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_stopAction(in, out);
  }

  /**
   * Paired by name with libPanBox_parseTimelapseStatus, which takes a TimelapseStatus record
   * instead of an out array.
   */
  public static int libPanBox_getTimelapseStatus(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_getTimelapseStatus(in, out);
  }

  /**
   * A null status passes pointer 0, since TimelapseStatus.getCPtr maps null to 0; a deleted status
   * also passes 0.
   */
  public static int libPanBox_parseTimelapseStatus(short[] in, TimelapseStatus status) {
    return libPanBoxJNI.libPanBox_parseTimelapseStatus(in, TimelapseStatus.getCPtr(status), status);
  }

  public static int libPanBox_calculateTimelapseParameters(short[] in, short[] out, int startPosition,
      int endPosition, float accelerationIn, float accelerationOut, float speed, int idleStart, int idleEnd,
      PanBoxAction action, int fps, int recordSec, long now, int startDelay,
      short warpOn, float[] motionValues, int motionCount, float[] partialPercentages,
      float[] timeValues, int timeCount, float[] partialVideoSeconds, float[] shotDuration,
      float[] preDelaySec, float[] postDelaySec, int[] shotCount, int totalShotCount,
      float interval, float[] intervalCalculatedSec, short calculateInterval) {
    // Nothing here checks motionCount or timeCount against their array lengths.
    // Keep each count in step with its array.
    return libPanBoxJNI.libPanBox_calculateTimelapseParameters(in, out, startPosition, endPosition, accelerationIn, accelerationOut, speed, idleStart, idleEnd, action.swigValue(), fps, recordSec, now, startDelay, warpOn, motionValues, motionCount, partialPercentages, timeValues, timeCount, partialVideoSeconds, shotDuration, preDelaySec, postDelaySec, shotCount, totalShotCount, interval, intervalCalculatedSec, calculateInterval);
  }

  public static int libPanBox_stopmotionShoot(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_stopmotionShoot(in, out);
  }

  public static int libPanBox_stopmotionShootAndMove(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_stopmotionShootAndMove(in, out);
  }

  /**
   * Paired by name with libPanBox_parseStopmotionStatus, which takes a StopmotionStatus record
   * instead of an out array.
   */
  public static int libPanBox_getStopmotionStatus(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_getStopmotionStatus(in, out);
  }

  public static int libPanBox_parseStopmotionStatus(short[] in, StopmotionStatus status) {
    return libPanBoxJNI.libPanBox_parseStopmotionStatus(in, StopmotionStatus.getCPtr(status), status);
  }

  /**
   * As with the timelapse calculation, warperCount is not checked against warperValues here, so
   * the count must match the array.
   */
  public static int libPanBox_calculateStopmotionParameters(short[] in, short[] out, int startPosition,
      int endPosition, float accelerationIn, float accelerationOut, float speed, int idleStart, int idleEnd,
      PanBoxAction action, int fps, short warpOn, float[] warperValues,
      int warperCount, float[] partialPercentages, float[] slideDuration, float[] preDelaySec,
      float[] postDelaySec, int totalShotCount) {
    return libPanBoxJNI.libPanBox_calculateStopmotionParameters(in, out, startPosition, endPosition, accelerationIn, accelerationOut, speed, idleStart, idleEnd, action.swigValue(), fps, warpOn, warperValues, warperCount, partialPercentages, slideDuration, preDelaySec, postDelaySec, totalShotCount);
  }

  public static int libPanBox_mode360ManualShoot(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_mode360ManualShoot(in, out);
  }

  public static int libPanBox_mode360AutomaticShoot(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_mode360AutomaticShoot(in, out);
  }

  /**
   * Mode360 uses the same get and parse naming as the timelapse and stopmotion status calls.
   */
  public static int libPanBox_getMode360Status(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_getMode360Status(in, out);
  }

  public static int libPanBox_parseMode360Status(short[] in, Mode360Status status) {
    return libPanBoxJNI.libPanBox_parseMode360Status(in, Mode360Status.getCPtr(status), status);
  }

  public static int libPanBox_calculateMode360Parameters(short[] in, short[] out, PanBoxDirection dir, Mode360ActionType actionType, long passes, float tiltAngle, float stepAngle, float shutterSec) {
    // Both enums cross as their codes. passes is a long, so it is not narrowed on the
    // Java side.
    return libPanBoxJNI.libPanBox_calculateMode360Parameters(in, out, dir.swigValue(), actionType.swigValue(), passes, tiltAngle, stepAngle, shutterSec);
  }

  /**
   * The only method here with neither arrays nor an enum; the long argument yields a float result.
   */
  public static float libPanBox_calculateMode360TiltPassesDegree(long lensFovDegree) {
    return libPanBoxJNI.libPanBox_calculateMode360TiltPassesDegree(lensFovDegree);
  }

  public static int libPanBox_getSettings(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_getSettings(in, out);
  }

  /**
   * libPanBox_writeSettings takes the same PanBoxSettings type, so a parsed record can be handed
   * straight back to it.
   */
  public static int libPanBox_parseSettings(short[] in, PanBoxSettings settings) {
    return libPanBoxJNI.libPanBox_parseSettings(in, PanBoxSettings.getCPtr(settings), settings);
  }

  public static int libPanBox_writeSettings(short[] in, short[] out, PanBoxSettings settings) {
    return libPanBoxJNI.libPanBox_writeSettings(in, out, PanBoxSettings.getCPtr(settings), settings);
  }

  public static int libPanBox_getVersionInfo(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_getVersionInfo(in, out);
  }

  public static int libPanBox_parseVersionInfo(short[] in, PanBoxVersionData versionData) {
    return libPanBoxJNI.libPanBox_parseVersionInfo(in, PanBoxVersionData.getCPtr(versionData), versionData);
  }

  public static int libPanBox_getUniqueID(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_getUniqueID(in, out);
  }

  /**
   * Fills a PanBoxVersionData record like libPanBox_parseVersionInfo but returns void, so it
   * yields no status code.
   */
  public static void libPanBox_parseUniqueID(short[] in, PanBoxVersionData versionData) {
    libPanBoxJNI.libPanBox_parseUniqueID(in, PanBoxVersionData.getCPtr(versionData), versionData);
  }

  /**
   * slaveDevice crosses as its code; a null value throws NullPointerException before the native
   * call.
   */
  public static int libPanBox_connectToSlaveDevice(short[] in, short[] out, SlaveDevice slaveDevice) {
    return libPanBoxJNI.libPanBox_connectToSlaveDevice(in, out, slaveDevice.swigValue());
  }

  public static int libPanBox_abortSearchingForSlaveDevice(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_abortSearchingForSlaveDevice(in, out);
  }

  public static int libPanBox_disconnectFromDevice(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_disconnectFromDevice(in, out);
  }

  public static int libPanBox_takeIntoFlightMode(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_takeIntoFlightMode(in, out);
  }

  /**
   * Both firmware calls forward only the two arrays, so any data for them must already be in those
   * arrays.
   */
  public static int libPanBox_startBleFirmwareUpdate(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_startBleFirmwareUpdate(in, out);
  }

  public static int libPanBox_sendBleFirmwareData(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_sendBleFirmwareData(in, out);
  }

  /**
   * speedNorm is forwarded as given, like the other normalized speeds.
   */
  public static int libPanBox_startSpeedTest(short[] in, short[] out, float speedNorm) {
    return libPanBoxJNI.libPanBox_startSpeedTest(in, out, speedNorm);
  }

  public static int libPanBox_getSpeedTestStatus(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_getSpeedTestStatus(in, out);
  }

  public static int libPanBox_readFlash(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_readFlash(in, out);
  }

  public static int libPanBox_getMotorSpeedInfo(short[] in, short[] out) {
    return libPanBoxJNI.libPanBox_getMotorSpeedInfo(in, out);
  }

  /**
   * Returns void and fills the record through its pointer, like the other void parse methods.
   */
  public static void libPanBox_parseMotorSpeedInfo(short[] in, PanBoxMotorSpeedInfo panBoxMotorSpeedInfo) {
    libPanBoxJNI.libPanBox_parseMotorSpeedInfo(in, PanBoxMotorSpeedInfo.getCPtr(panBoxMotorSpeedInfo), panBoxMotorSpeedInfo);
  }

  public static void libPanBox_parseSpeedTestStatusData(short[] in, PanBoxSpeedTestStatus panBoxSpeedTestStatus) {
    libPanBoxJNI.libPanBox_parseSpeedTestStatusData(in, PanBoxSpeedTestStatus.getCPtr(panBoxSpeedTestStatus), panBoxSpeedTestStatus);
  }

  /**
   * Has no return value; stepNo, expectedSpeed and measuredSpeed are passed as the caller's arrays
   * with no length check.
   */
  public static void libPanBox_parseSpeedTestData(short[] in, int[] stepNo, long[] expectedSpeed, long[] measuredSpeed) {
    libPanBoxJNI.libPanBox_parseSpeedTestData(in, stepNo, expectedSpeed, measuredSpeed);
  }

  /**
   * backlash is an int forwarded unchanged, and the int result is returned as given.
   */
  public static int libPanBox_setBacklash(short[] in, short[] out, int backlash) {
    return libPanBoxJNI.libPanBox_setBacklash(in, out, backlash);
  }

}
