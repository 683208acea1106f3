/*
 * Wraps a native record of setpoint A/B and device max/min speed fields, each read and written by
 * forwarding the stored address to libPanBoxJNI. The no-argument constructor allocates and owns
 * the record. delete, also called by finalize, frees it once and zeroes the address.
 */
package com.lornetec.motionbox.lib;

public class SlideDetails {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected SlideDetails(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(SlideDetails obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Clearing swigCMemOwn before the native delete keeps a later call, such as the finalizer
     * after an explicit delete, from freeing the record again.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                libPanBoxJNI.delete_SlideDetails(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    public void setSetpointA_raw(int value) {
        libPanBoxJNI.SlideDetails_setpointA_raw_set(this.swigCPtr, this, value);
    }

    public int getSetpointA_raw() {
        return libPanBoxJNI.SlideDetails_setpointA_raw_get(this.swigCPtr, this);
    }

    public void setSetpointB_raw(int value) {
        libPanBoxJNI.SlideDetails_setpointB_raw_set(this.swigCPtr, this, value);
    }

    public int getSetpointB_raw() {
        return libPanBoxJNI.SlideDetails_setpointB_raw_get(this.swigCPtr, this);
    }

    /**
     * Speeds are floats and setpoints are ints; values pass through unchanged, so no conversion of
     * the raw values happens here.
     */
    public void setDeviceMaxSpeed_raw(float value) {
        libPanBoxJNI.SlideDetails_deviceMaxSpeed_raw_set(this.swigCPtr, this, value);
    }

    public float getDeviceMaxSpeed_raw() {
        return libPanBoxJNI.SlideDetails_deviceMaxSpeed_raw_get(this.swigCPtr, this);
    }

    public void setDeviceMinSpeed_raw(float value) {
        libPanBoxJNI.SlideDetails_deviceMinSpeed_raw_set(this.swigCPtr, this, value);
    }

    public float getDeviceMinSpeed_raw() {
        return libPanBoxJNI.SlideDetails_deviceMinSpeed_raw_get(this.swigCPtr, this);
    }

    public SlideDetails() {
        this(libPanBoxJNI.new_SlideDetails(), true);
    }
}
