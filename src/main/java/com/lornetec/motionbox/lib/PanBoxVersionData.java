/*
 * Wraps a native version record by address: four uniqueID words, a compile-time epoch value,
 * major/minor hardware, firmware and slave firmware numbers, and a bleVersion, each read and
 * written by forwarding the stored address to libPanBoxJNI. The no-argument constructor allocates
 * a record and owns it. The protected constructor wraps an existing address with the ownership it
 * is given. delete, also run from finalize, frees only owned records and leaves the wrapper
 * holding address 0.
 */
package com.lornetec.motionbox.lib;

public class PanBoxVersionData {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    /**
     * Stores the address as given; with cMemoryOwn false the record belongs elsewhere and delete
     * will not free it, so it must stay valid while this wrapper's accessors are used.
     */
    protected PanBoxVersionData(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    /**
     * Static so it accepts null, returning address 0 for it.
     */
    protected static long getCPtr(PanBoxVersionData obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Synchronized so two threads cannot both see the owner flag set and free the same record. The
     * flag is cleared before the free and the address zeroed after it, so later calls do nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                libPanBoxJNI.delete_PanBoxVersionData(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    /**
     * The four uniqueID words are separate fields, each read and written on its own, so a full
     * identifier takes four calls.
     */
    public void setUniqueID_Word0(long value) {
        libPanBoxJNI.PanBoxVersionData_uniqueID_Word0_set(this.swigCPtr, this, value);
    }

    public long getUniqueID_Word0() {
        return libPanBoxJNI.PanBoxVersionData_uniqueID_Word0_get(this.swigCPtr, this);
    }

    public void setUniqueID_Word1(long value) {
        libPanBoxJNI.PanBoxVersionData_uniqueID_Word1_set(this.swigCPtr, this, value);
    }

    public long getUniqueID_Word1() {
        return libPanBoxJNI.PanBoxVersionData_uniqueID_Word1_get(this.swigCPtr, this);
    }

    public void setUniqueID_Word2(long value) {
        libPanBoxJNI.PanBoxVersionData_uniqueID_Word2_set(this.swigCPtr, this, value);
    }

    public long getUniqueID_Word2() {
        return libPanBoxJNI.PanBoxVersionData_uniqueID_Word2_get(this.swigCPtr, this);
    }

    public void setUniqueID_Word3(long value) {
        libPanBoxJNI.PanBoxVersionData_uniqueID_Word3_set(this.swigCPtr, this, value);
    }

    public long getUniqueID_Word3() {
        return libPanBoxJNI.PanBoxVersionData_uniqueID_Word3_get(this.swigCPtr, this);
    }

    public void setCompileTimeEpoch(long value) {
        libPanBoxJNI.PanBoxVersionData_compileTimeEpoch_set(this.swigCPtr, this, value);
    }

    public long getCompileTimeEpoch() {
        return libPanBoxJNI.PanBoxVersionData_compileTimeEpoch_get(this.swigCPtr, this);
    }

    /**
     * Version parts are shorts; no range check happens here and the value is passed as given.
     */
    public void setHardwareVersionMinor(short value) {
        libPanBoxJNI.PanBoxVersionData_hardwareVersionMinor_set(this.swigCPtr, this, value);
    }

    public short getHardwareVersionMinor() {
        return libPanBoxJNI.PanBoxVersionData_hardwareVersionMinor_get(this.swigCPtr, this);
    }

    public void setHardwareVersionMajor(short value) {
        libPanBoxJNI.PanBoxVersionData_hardwareVersionMajor_set(this.swigCPtr, this, value);
    }

    public short getHardwareVersionMajor() {
        return libPanBoxJNI.PanBoxVersionData_hardwareVersionMajor_get(this.swigCPtr, this);
    }

    public void setFirmwareVersionMinor(short value) {
        libPanBoxJNI.PanBoxVersionData_firmwareVersionMinor_set(this.swigCPtr, this, value);
    }

    public short getFirmwareVersionMinor() {
        return libPanBoxJNI.PanBoxVersionData_firmwareVersionMinor_get(this.swigCPtr, this);
    }

    public void setFirmwareVersionMajor(short value) {
        libPanBoxJNI.PanBoxVersionData_firmwareVersionMajor_set(this.swigCPtr, this, value);
    }

    public short getFirmwareVersionMajor() {
        return libPanBoxJNI.PanBoxVersionData_firmwareVersionMajor_get(this.swigCPtr, this);
    }

    public void setFirmwareVersionMinor_slave(short value) {
        libPanBoxJNI.PanBoxVersionData_firmwareVersionMinor_slave_set(this.swigCPtr, this, value);
    }

    public short getFirmwareVersionMinor_slave() {
        return libPanBoxJNI.PanBoxVersionData_firmwareVersionMinor_slave_get(this.swigCPtr, this);
    }

    public void setFirmwareVersionMajor_slave(short value) {
        libPanBoxJNI.PanBoxVersionData_firmwareVersionMajor_slave_set(this.swigCPtr, this, value);
    }

    public short getFirmwareVersionMajor_slave() {
        return libPanBoxJNI.PanBoxVersionData_firmwareVersionMajor_slave_get(this.swigCPtr, this);
    }

    public void setBleVersion(short value) {
        libPanBoxJNI.PanBoxVersionData_bleVersion_set(this.swigCPtr, this, value);
    }

    public short getBleVersion() {
        return libPanBoxJNI.PanBoxVersionData_bleVersion_get(this.swigCPtr, this);
    }

    public PanBoxVersionData() {
        this(libPanBoxJNI.new_PanBoxVersionData(), true);
    }
}
