/*
 * Java handle to a native timelapse-status record. Each getter and setter reads or writes one
 * field through swigCPtr, and swigCMemOwn decides whether delete frees the native memory. After
 * delete the pointer is 0, and the accessors pass that 0 on.
 */
package com.lornetec.motionbox.lib;

public class TimelapseStatus {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected TimelapseStatus(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, so callers such as libPanBox can pass the pointer without a null check.
   */
  protected static long getCPtr(TimelapseStatus obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native free and the pointer is zeroed after it, so a second
   * call, or finalize after an explicit delete, frees nothing twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libPanBoxJNI.delete_TimelapseStatus(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setShotCounterUntil(long value) {
    libPanBoxJNI.TimelapseStatus_shotCounterUntil_set(swigCPtr, this, value);
  }

  public long getShotCounterUntil() {
    return libPanBoxJNI.TimelapseStatus_shotCounterUntil_get(swigCPtr, this);
  }

  public void setHowLongAreWeHereForSec(long value) {
    libPanBoxJNI.TimelapseStatus_howLongAreWeHereForSec_set(swigCPtr, this, value);
  }

  public long getHowLongAreWeHereForSec() {
    return libPanBoxJNI.TimelapseStatus_howLongAreWeHereForSec_get(swigCPtr, this);
  }

  public void setShotCounterTotalPlanned(long value) {
    libPanBoxJNI.TimelapseStatus_shotCounterTotalPlanned_set(swigCPtr, this, value);
  }

  public long getShotCounterTotalPlanned() {
    return libPanBoxJNI.TimelapseStatus_shotCounterTotalPlanned_get(swigCPtr, this);
  }

  public void setStartTimeEpoch(long value) {
    libPanBoxJNI.TimelapseStatus_startTimeEpoch_set(swigCPtr, this, value);
  }

  public long getStartTimeEpoch() {
    return libPanBoxJNI.TimelapseStatus_startTimeEpoch_get(swigCPtr, this);
  }

  public void setPostponeTimeSec(long value) {
    libPanBoxJNI.TimelapseStatus_postponeTimeSec_set(swigCPtr, this, value);
  }

  public long getPostponeTimeSec() {
    return libPanBoxJNI.TimelapseStatus_postponeTimeSec_get(swigCPtr, this);
  }

  /**
   * Allocates a new native record and takes ownership, so delete or finalization frees it.
   */
  public TimelapseStatus() {
    this(libPanBoxJNI.new_TimelapseStatus(), true);
  }
}
