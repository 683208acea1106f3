/*
 * Enum-like class for the two 360-mode action types, manual and automatic shoot. Their integers
 * come from libPanBoxJNI when the class loads. swigValue passes a constant's number to native
 * setters, and swigToEnum turns a number from native getters back into a constant.
 */
package com.lornetec.motionbox.lib;

public final class Mode360ActionType {
	public final static Mode360ActionType Mode360ActionType_ManualShoot = new Mode360ActionType("Mode360ActionType_ManualShoot", libPanBoxJNI.Mode360ActionType_ManualShoot_get());
	public final static Mode360ActionType Mode360ActionType_AutomaticShoot = new Mode360ActionType("Mode360ActionType_AutomaticShoot", libPanBoxJNI.Mode360ActionType_AutomaticShoot_get());

	public final int swigValue() {
		return swigValue;
	}

	public String toString() {
		return swigName;
	}

	/**
	 * Direct array indexing works when the native values equal their positions, 0 and 1. Otherwise
	 * a linear scan runs, and an unmatched value throws IllegalArgumentException.
	 */
	public static Mode360ActionType swigToEnum(int swigValue) {
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (int i = 0; i < swigValues.length; i++)
			if (swigValues[i].swigValue == swigValue)
				return swigValues[i];
		throw new IllegalArgumentException("No enum " + Mode360ActionType.class + " with value " + swigValue);
	}

	private Mode360ActionType(String swigName) {
		this.swigName = swigName;
		this.swigValue = swigNext++;
	}

	private Mode360ActionType(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
		// Resets the counter used by the name-only constructor to one past this value.
		swigNext = swigValue+1;
	}

	private Mode360ActionType(String swigName, Mode360ActionType swigEnum) {
		this.swigName = swigName;
		this.swigValue = swigEnum.swigValue;
		swigNext = this.swigValue+1;
	}

	private static Mode360ActionType[] swigValues = { Mode360ActionType_ManualShoot, Mode360ActionType_AutomaticShoot };
	private static int swigNext = 0;
	private final int swigValue;
	private final String swigName;
}
