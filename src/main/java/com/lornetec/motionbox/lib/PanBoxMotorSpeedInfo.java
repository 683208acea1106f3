/*
 * Wraps a native record of two low-speed indicators, one for the master and one for the slave,
 * under the same ownership rules as the general status wrapper. The public constructor allocates
 * and owns the record, and delete frees it once and then zeroes the pointer.
 */
package com.lornetec.motionbox.lib;

public class PanBoxMotorSpeedInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PanBoxMotorSpeedInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PanBoxMotorSpeedInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  // Frees the native object if this wrapper owns it
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libPanBoxJNI.delete_PanBoxMotorSpeedInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Each flag is passed as a signed Java byte through libPanBoxJNI together with the record
   * pointer, which is 0 after delete.
   */
  public void setIsSlaveLowSpeed(byte value) {
    libPanBoxJNI.PanBoxMotorSpeedInfo_isSlaveLowSpeed_set(swigCPtr, this, value);
  }

  public byte getIsSlaveLowSpeed() {
    return libPanBoxJNI.PanBoxMotorSpeedInfo_isSlaveLowSpeed_get(swigCPtr, this);
  }

  public void setIsMasterLowSpeed(byte value) {
    libPanBoxJNI.PanBoxMotorSpeedInfo_isMasterLowSpeed_set(swigCPtr, this, value);
  }

  public byte getIsMasterLowSpeed() {
    return libPanBoxJNI.PanBoxMotorSpeedInfo_isMasterLowSpeed_get(swigCPtr, this);
  }

  public PanBoxMotorSpeedInfo() {
    this(libPanBoxJNI.new_PanBoxMotorSpeedInfo(), true);
  }

}
