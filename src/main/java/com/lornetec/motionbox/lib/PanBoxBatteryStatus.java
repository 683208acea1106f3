/*
 * Java handle to a native battery status structure that holds temperature and capacity as short
 * values. The accessors read and write through the native pointer. The public constructor
 * allocates and owns a new native object, and delete frees it at most once.
 */
package com.lornetec.motionbox.lib;

public class PanBoxBatteryStatus {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected PanBoxBatteryStatus(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(PanBoxBatteryStatus obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			// Only an owned native object is freed. Clearing the flag first stops a second call
			// from freeing it again.
			if (swigCMemOwn) {
				swigCMemOwn = false;
				libPanBoxJNI.delete_PanBoxBatteryStatus(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public void setTemperature(short value) {
		libPanBoxJNI.PanBoxBatteryStatus_temperature_set(swigCPtr, this, value);
	}

	public short getTemperature() {
		return libPanBoxJNI.PanBoxBatteryStatus_temperature_get(swigCPtr, this);
	}

	public void setBatteryCapacity(short value) {
		libPanBoxJNI.PanBoxBatteryStatus_batteryCapacity_set(swigCPtr, this, value);
	}

	public short getBatteryCapacity() {
		return libPanBoxJNI.PanBoxBatteryStatus_batteryCapacity_get(swigCPtr, this);
	}

	public PanBoxBatteryStatus() {
		this(libPanBoxJNI.new_PanBoxBatteryStatus(), true);
	}

}
