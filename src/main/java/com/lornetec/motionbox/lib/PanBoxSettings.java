/*
 * Wraps a native settings record held by address: the public constructor allocates one through
 * libPanBoxJNI and owns it, the protected one wraps an address it may not own, and each accessor
 * forwards the stored address to libPanBoxJNI.
 */
package com.lornetec.motionbox.lib;

public class PanBoxSettings {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected PanBoxSettings(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(PanBoxSettings obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Releases at most once: the owner flag is cleared before the native delete, so a repeat or
     * finalizer call skips it, and the address is zeroed even for a record this object does not
     * own.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                libPanBoxJNI.delete_PanBoxSettings(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    public void setIsBuzzerMuted(byte value) {
        libPanBoxJNI.PanBoxSettings_isBuzzerMuted_set(this.swigCPtr, this, value);
    }

    public byte getIsBuzzerMuted() {
        return libPanBoxJNI.PanBoxSettings_isBuzzerMuted_get(this.swigCPtr, this);
    }

    public void setDeepSleepPeriod(long value) {
        libPanBoxJNI.PanBoxSettings_deepSleepPeriod_set(this.swigCPtr, this, value);
    }

    public long getDeepSleepPeriod() {
        return libPanBoxJNI.PanBoxSettings_deepSleepPeriod_get(this.swigCPtr, this);
    }

    public PanBoxSettings() {
        this(libPanBoxJNI.new_PanBoxSettings(), true);
    }
}
