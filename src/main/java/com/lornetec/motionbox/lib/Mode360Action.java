/*
 * Enum-like class for the three 360-mode actions. Each constant pairs a name with an integer read
 * from native code through libPanBoxJNI when the class loads. swigValue gives the number to pass
 * to native calls, and swigToEnum maps a native number back to its constant.
 */
package com.lornetec.motionbox.lib;

public final class Mode360Action {
	public final static Mode360Action Mode360Action_Idle = new Mode360Action("Mode360Action_Idle", libPanBoxJNI.Mode360Action_Idle_get());
	public final static Mode360Action Mode360Action_ManualShoot = new Mode360Action("Mode360Action_ManualShoot", libPanBoxJNI.Mode360Action_ManualShoot_get());
	public final static Mode360Action Mode360Action_AutomaticShoot = new Mode360Action("Mode360Action_AutomaticShoot", libPanBoxJNI.Mode360Action_AutomaticShoot_get());

	public final int swigValue() {
		return swigValue;
	}

	public String toString() {
		return swigName;
	}

	/**
	 * First tries the value as an array index, which succeeds when the native values are 0, 1, 2
	 * in declaration order. Otherwise it scans every constant, and it throws if none matches.
	 */
	public static Mode360Action swigToEnum(int swigValue) {
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (int i = 0; i < swigValues.length; i++)
			if (swigValues[i].swigValue == swigValue)
				return swigValues[i];
		throw new IllegalArgumentException("No enum " + Mode360Action.class + " with value " + swigValue);
	}

	private Mode360Action(String swigName) {
		this.swigName = swigName;
		this.swigValue = swigNext++;
	}

	private Mode360Action(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
		// An explicit value moves swigNext past itself, so a constant built from a name alone
		// would be numbered after it.
		swigNext = swigValue+1;
	}

	private Mode360Action(String swigName, Mode360Action swigEnum) {
		this.swigName = swigName;
		this.swigValue = swigEnum.swigValue;
		swigNext = this.swigValue+1;
	}

	/**
	 * Kept in declaration order so that the direct index lookup in swigToEnum can hit.
	 */
	private static Mode360Action[] swigValues = { Mode360Action_Idle, Mode360Action_ManualShoot, Mode360Action_AutomaticShoot };
	private static int swigNext = 0;
	private final int swigValue;
	private final String swigName;
}
