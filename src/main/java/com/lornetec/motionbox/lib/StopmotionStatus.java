/*
 * Wraps a native stop-motion status record holding frames per second and two shot counters, each
 * read and written by forwarding the stored address to libPanBoxJNI. Objects made with the
 * no-argument constructor own and free the record, and a repeated delete does nothing.
 */
package com.lornetec.motionbox.lib;

public class StopmotionStatus {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    /**
     * Wraps an existing address; when cMemoryOwn is false, delete only zeroes swigCPtr and never
     * frees the record.
     */
    protected StopmotionStatus(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(StopmotionStatus obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                libPanBoxJNI.delete_StopmotionStatus(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    public void setFramesPerSecond(float value) {
        libPanBoxJNI.StopmotionStatus_framesPerSecond_set(this.swigCPtr, this, value);
    }

    public float getFramesPerSecond() {
        return libPanBoxJNI.StopmotionStatus_framesPerSecond_get(this.swigCPtr, this);
    }

    /**
     * Counters are longs passed unchanged; this class does not relate shotCounterUntil to
     * shotCounterTotalPlanned.
     */
    public void setShotCounterUntil(long value) {
        libPanBoxJNI.StopmotionStatus_shotCounterUntil_set(this.swigCPtr, this, value);
    }

    public long getShotCounterUntil() {
        return libPanBoxJNI.StopmotionStatus_shotCounterUntil_get(this.swigCPtr, this);
    }

    public void setShotCounterTotalPlanned(long value) {
        libPanBoxJNI.StopmotionStatus_shotCounterTotalPlanned_set(this.swigCPtr, this, value);
    }

    public long getShotCounterTotalPlanned() {
        return libPanBoxJNI.StopmotionStatus_shotCounterTotalPlanned_get(this.swigCPtr, this);
    }

    public StopmotionStatus() {
        this(libPanBoxJNI.new_StopmotionStatus(), true);
    }
}
