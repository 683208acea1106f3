/*
 * Java handle to a native 360-mode status structure, reached through the pointer swigCPtr. Every
 * getter and setter passes that pointer to libPanBoxJNI, so the field values live in native memory
 * and not in Java. The public constructor allocates a new native object and owns it. The protected
 * constructor wraps an existing pointer and owns it only when told to. delete frees owned memory
 * at most once and zeroes the pointer, and finalize calls it when the object is collected.
 */
package com.lornetec.motionbox.lib;

public class Mode360Status {
	private transient long swigCPtr;
	/**
	 * True only when this handle must free the native object itself.
	 */
	protected transient boolean swigCMemOwn;

	protected Mode360Status(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	/**
	 * A null object maps to pointer 0.
	 */
	protected static long getCPtr(Mode360Status obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				// Ownership is cleared before the native free, so a second delete, from finalize
				// or another thread, does not free the memory again.
				swigCMemOwn = false;
				libPanBoxJNI.delete_Mode360Status(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public void setLast360ModeAction(Mode360Action value) {
		libPanBoxJNI.Mode360Status_last360ModeAction_set(swigCPtr, this, value.swigValue());
	}

	public Mode360Action getLast360ModeAction() {
		// The native integer is mapped back to a Mode360Action constant, and swigToEnum throws if
		// the value matches no constant.
		return Mode360Action.swigToEnum(libPanBoxJNI.Mode360Status_last360ModeAction_get(swigCPtr, this));
	}

	public void setShotCounterUntil(long value) {
		libPanBoxJNI.Mode360Status_shotCounterUntil_set(swigCPtr, this, value);
	}

	public long getShotCounterUntil() {
		return libPanBoxJNI.Mode360Status_shotCounterUntil_get(swigCPtr, this);
	}

	public void setShotCounterTotalPlanned(long value) {
		libPanBoxJNI.Mode360Status_shotCounterTotalPlanned_set(swigCPtr, this, value);
	}

	public long getShotCounterTotalPlanned() {
		return libPanBoxJNI.Mode360Status_shotCounterTotalPlanned_get(swigCPtr, this);
	}

	public void setTiltPassesUntil(long value) {
		libPanBoxJNI.Mode360Status_tiltPassesUntil_set(swigCPtr, this, value);
	}

	public long getTiltPassesUntil() {
		return libPanBoxJNI.Mode360Status_tiltPassesUntil_get(swigCPtr, this);
	}

	public void setActionType(Mode360ActionType value) {
		libPanBoxJNI.Mode360Status_actionType_set(swigCPtr, this, value.swigValue());
	}

	public Mode360ActionType getActionType() {
		return Mode360ActionType.swigToEnum(libPanBoxJNI.Mode360Status_actionType_get(swigCPtr, this));
	}

	public Mode360Status() {
		this(libPanBoxJNI.new_Mode360Status(), true);
	}

}
