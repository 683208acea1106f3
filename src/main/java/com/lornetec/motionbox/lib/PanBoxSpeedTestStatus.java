/*
 * Wraps a native status record by address, with get/set pairs that forward the stored address and
 * the value to libPanBoxJNI; the state field crosses as an int and is rebuilt into a PanBoxState.
 * Objects built with the no-argument constructor own the record and free it in delete, which
 * finalize also calls. Objects built from an existing address free it only when told they own it.
 */
package com.lornetec.motionbox.lib;

public class PanBoxSpeedTestStatus {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected PanBoxSpeedTestStatus(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    /**
     * Returns 0 for a null wrapper, so callers can hand a missing object to native code as a null
     * address.
     */
    protected static long getCPtr(PanBoxSpeedTestStatus obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * A second call, from code or from finalize, does nothing: swigCMemOwn is cleared first and
     * swigCPtr is zeroed afterwards, so the second call finds address 0.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                libPanBoxJNI.delete_PanBoxSpeedTestStatus(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    /**
     * Sends state.swigValue(); a null state throws NullPointerException before libPanBoxJNI is
     * reached.
     */
    public void setState(PanBoxState state) {
        libPanBoxJNI.PanBoxSpeedTestStatus_state_set(this.swigCPtr, this, state.swigValue());
    }

    /**
     * Maps the returned int with PanBoxState.swigToEnum, which throws IllegalArgumentException if
     * no constant carries that code.
     */
    public PanBoxState getState() {
        return PanBoxState.swigToEnum(libPanBoxJNI.PanBoxSpeedTestStatus_state_get(this.swigCPtr, this));
    }

    public void setBaseAddr(long value) {
        libPanBoxJNI.PanBoxSpeedTestStatus_baseAddr_set(this.swigCPtr, this, value);
    }

    public long getBaseAddr() {
        return libPanBoxJNI.PanBoxSpeedTestStatus_baseAddr_get(this.swigCPtr, this);
    }

    public void setDataLenght(long value) {
        libPanBoxJNI.PanBoxSpeedTestStatus_dataLenght_set(this.swigCPtr, this, value);
    }

    public long getDataLenght() {
        return libPanBoxJNI.PanBoxSpeedTestStatus_dataLenght_get(this.swigCPtr, this);
    }

    public void setPositionHighRes(int value) {
        libPanBoxJNI.PanBoxSpeedTestStatus_positionHighRes_set(this.swigCPtr, this, value);
    }

    public int getPositionHighRes() {
        return libPanBoxJNI.PanBoxSpeedTestStatus_positionHighRes_get(this.swigCPtr, this);
    }

    public void setPositionLowRes(int value) {
        libPanBoxJNI.PanBoxSpeedTestStatus_positionLowRes_set(this.swigCPtr, this, value);
    }

    public int getPositionLowRes() {
        return libPanBoxJNI.PanBoxSpeedTestStatus_positionLowRes_get(this.swigCPtr, this);
    }

    public void setTime(long value) {
        libPanBoxJNI.PanBoxSpeedTestStatus_time_set(this.swigCPtr, this, value);
    }

    public long getTime() {
        return libPanBoxJNI.PanBoxSpeedTestStatus_time_get(this.swigCPtr, this);
    }

    public void setIsDeviceUpright(short value) {
        libPanBoxJNI.PanBoxSpeedTestStatus_isDeviceUpright_set(this.swigCPtr, this, value);
    }

    public short getIsDeviceUpright() {
        return libPanBoxJNI.PanBoxSpeedTestStatus_isDeviceUpright_get(this.swigCPtr, this);
    }

    public PanBoxSpeedTestStatus() {
        this(libPanBoxJNI.new_PanBoxSpeedTestStatus(), true);
    }
}
