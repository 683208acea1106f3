/*
 * Wraps a native status record held behind a pointer and exposes each field as a getter and setter
 * pair that forwards to libPanBoxJNI along with that pointer. The wrapper owns the native memory
 * when it is made by the public constructor and borrows it when it is built from an existing
 * pointer with cMemoryOwn false; delete frees only owned memory and then zeroes the pointer.
 * Enum-typed fields cross the boundary as integer codes, converted with swigValue on the way in
 * and swigToEnum on the way out.
 */
package com.lornetec.motionbox.lib;

public class PanBoxGeneralStatus {
  /**
   * Address of the native record; 0 means that no record is attached or that delete has already
   * released it.
   */
  private transient long swigCPtr;
  /**
   * True only while this wrapper is responsible for freeing the native record.
   */
  protected transient boolean swigCMemOwn;

  protected PanBoxGeneralStatus(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so native calls receive 0 in place of an address.
   */
  protected static long getCPtr(PanBoxGeneralStatus obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs when the garbage collector reclaims the wrapper, so an owned record is freed even if
   * delete was never called; if delete already ran, this call does nothing because the pointer is
   * already 0.
   */
  protected void finalize() {
    delete();
  }

  // Frees the native object if this wrapper owns it
  public synchronized void delete() {
    // The ownership flag is cleared before the native delete and the pointer is zeroed afterwards,
    // so repeated calls never free the same record twice; synchronized stops two threads from both
    // passing these checks.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libPanBoxJNI.delete_PanBoxGeneralStatus(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Passing this along with the pointer keeps the wrapper reachable for the length of the native
   * call, so the record is not finalized while the call runs.
   */
  public void setIsDeviceUpright(short value) {
    libPanBoxJNI.PanBoxGeneralStatus_isDeviceUpright_set(swigCPtr, this, value);
  }

  public short getIsDeviceUpright() {
    return libPanBoxJNI.PanBoxGeneralStatus_isDeviceUpright_get(swigCPtr, this);
  }

  public void setMode(PanBoxMode value) {
    // value must not be null, because value.swigValue() would throw NullPointerException before
    // the native call.
    libPanBoxJNI.PanBoxGeneralStatus_mode_set(swigCPtr, this, value.swigValue());
  }

  public PanBoxMode getMode() {
    // The native field holds an integer code; swigToEnum throws IllegalArgumentException if the
    // code matches no PanBoxMode constant, and that exception reaches the caller.
    return PanBoxMode.swigToEnum(libPanBoxJNI.PanBoxGeneralStatus_mode_get(swigCPtr, this));
  }

  public void setPosition(int value) {
    libPanBoxJNI.PanBoxGeneralStatus_position_set(swigCPtr, this, value);
  }

  public int getPosition() {
    return libPanBoxJNI.PanBoxGeneralStatus_position_get(swigCPtr, this);
  }

  public void setState(PanBoxState value) {
    libPanBoxJNI.PanBoxGeneralStatus_state_set(swigCPtr, this, value.swigValue());
  }

  public PanBoxState getState() {
    return PanBoxState.swigToEnum(libPanBoxJNI.PanBoxGeneralStatus_state_get(swigCPtr, this));
  }

  public void setIsCharging(short value) {
    libPanBoxJNI.PanBoxGeneralStatus_isCharging_set(swigCPtr, this, value);
  }

  public short getIsCharging() {
    return libPanBoxJNI.PanBoxGeneralStatus_isCharging_get(swigCPtr, this);
  }

  public void setBatteryLevel(float value) {
    libPanBoxJNI.PanBoxGeneralStatus_batteryLevel_set(swigCPtr, this, value);
  }

  public float getBatteryLevel() {
    return libPanBoxJNI.PanBoxGeneralStatus_batteryLevel_get(swigCPtr, this);
  }

  public void setSlaveBatteryLevel(float value) {
    libPanBoxJNI.PanBoxGeneralStatus_slaveBatteryLevel_set(swigCPtr, this, value);
  }

  public float getSlaveBatteryLevel() {
    return libPanBoxJNI.PanBoxGeneralStatus_slaveBatteryLevel_get(swigCPtr, this);
  }

  public void setSlaveIsCharging(short value) {
    libPanBoxJNI.PanBoxGeneralStatus_slaveIsCharging_set(swigCPtr, this, value);
  }

  public short getSlaveIsCharging() {
    return libPanBoxJNI.PanBoxGeneralStatus_slaveIsCharging_get(swigCPtr, this);
  }

  public void setSlaveDeviceType(SlaveDevice value) {
    libPanBoxJNI.PanBoxGeneralStatus_slaveDeviceType_set(swigCPtr, this, value.swigValue());
  }

  public SlaveDevice getSlaveDeviceType() {
    return SlaveDevice.swigToEnum(libPanBoxJNI.PanBoxGeneralStatus_slaveDeviceType_get(swigCPtr, this));
  }

  /**
   * A Java byte spans -128 to 127, so a percentage of 100 fits, but a value above 127 cannot be
   * passed through this setter.
   */
  public void setPositionPercentage(byte value) {
    libPanBoxJNI.PanBoxGeneralStatus_positionPercentage_set(swigCPtr, this, value);
  }

  public byte getPositionPercentage() {
    return libPanBoxJNI.PanBoxGeneralStatus_positionPercentage_get(swigCPtr, this);
  }

  public void setSlaveHaveGoodConnection(short value) {
    libPanBoxJNI.PanBoxGeneralStatus_slaveHaveGoodConnection_set(swigCPtr, this, value);
  }

  public short getSlaveHaveGoodConnection() {
    return libPanBoxJNI.PanBoxGeneralStatus_slaveHaveGoodConnection_get(swigCPtr, this);
  }

  public void setOverspeedFlag(short value) {
    libPanBoxJNI.PanBoxGeneralStatus_overspeedFlag_set(swigCPtr, this, value);
  }

  public short getOverspeedFlag() {
    return libPanBoxJNI.PanBoxGeneralStatus_overspeedFlag_get(swigCPtr, this);
  }

  public void setLowSpeedFlag(short value) {
    libPanBoxJNI.PanBoxGeneralStatus_lowSpeedFlag_set(swigCPtr, this, value);
  }

  public short getLowSpeedFlag() {
    return libPanBoxJNI.PanBoxGeneralStatus_lowSpeedFlag_get(swigCPtr, this);
  }

  public void setMotorOverloadFlag(short value) {
    libPanBoxJNI.PanBoxGeneralStatus_motorOverloadFlag_set(swigCPtr, this, value);
  }

  public short getMotorOverloadFlag() {
    return libPanBoxJNI.PanBoxGeneralStatus_motorOverloadFlag_get(swigCPtr, this);
  }

  public void setIsSlaveSearchActive(short value) {
    libPanBoxJNI.PanBoxGeneralStatus_isSlaveSearchActive_set(swigCPtr, this, value);
  }

  public short getIsSlaveSearchActive() {
    return libPanBoxJNI.PanBoxGeneralStatus_isSlaveSearchActive_get(swigCPtr, this);
  }

  public void setCalibrationRequired(short value) {
    libPanBoxJNI.PanBoxGeneralStatus_calibrationRequired_set(swigCPtr, this, value);
  }

  public short getCalibrationRequired() {
    return libPanBoxJNI.PanBoxGeneralStatus_calibrationRequired_get(swigCPtr, this);
  }

  public void setLastPanBoxAction(PanBoxAction value) {
    libPanBoxJNI.PanBoxGeneralStatus_lastPanBoxAction_set(swigCPtr, this, value.swigValue());
  }

  public PanBoxAction getLastPanBoxAction() {
    return PanBoxAction.swigToEnum(libPanBoxJNI.PanBoxGeneralStatus_lastPanBoxAction_get(swigCPtr, this));
  }

  public void setIsPointA_set(short value) {
    libPanBoxJNI.PanBoxGeneralStatus_isPointA_set_set(swigCPtr, this, value);
  }

  public short getIsPointA_set() {
    return libPanBoxJNI.PanBoxGeneralStatus_isPointA_set_get(swigCPtr, this);
  }

  public void setIsPointB_set(short value) {
    libPanBoxJNI.PanBoxGeneralStatus_isPointB_set_set(swigCPtr, this, value);
  }

  public short getIsPointB_set() {
    return libPanBoxJNI.PanBoxGeneralStatus_isPointB_set_get(swigCPtr, this);
  }

  public void setTargetLearnState(TargetLearnState value) {
    libPanBoxJNI.PanBoxGeneralStatus_targetLearnState_set(swigCPtr, this, value.swigValue());
  }

  public TargetLearnState getTargetLearnState() {
    return TargetLearnState.swigToEnum(libPanBoxJNI.PanBoxGeneralStatus_targetLearnState_get(swigCPtr, this));
  }

  /**
   * Allocates a fresh native record and marks it as owned, so delete or finalize will free it;
   * after delete, every accessor passes a zero pointer.
   */
  public PanBoxGeneralStatus() {
    this(libPanBoxJNI.new_PanBoxGeneralStatus(), true);
  }

}
