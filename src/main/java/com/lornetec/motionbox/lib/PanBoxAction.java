/*
 * Enum-like class for the four PanBox motion actions: loop, A to B, B to A, and near to far. Each
 * constant's integer is read from native code through libPanBoxJNI when the class loads. Native
 * calls receive a constant's swigValue, and swigToEnum converts a returned integer back into the
 * matching constant.
 */
package com.lornetec.motionbox.lib;

public final class PanBoxAction {
	public final static PanBoxAction PanBoxAction_Loop = new PanBoxAction("PanBoxAction_Loop", libPanBoxJNI.PanBoxAction_Loop_get());
	public final static PanBoxAction PanBoxAction_A_to_B = new PanBoxAction("PanBoxAction_A_to_B", libPanBoxJNI.PanBoxAction_A_to_B_get());
	public final static PanBoxAction PanBoxAction_B_to_A = new PanBoxAction("PanBoxAction_B_to_A", libPanBoxJNI.PanBoxAction_B_to_A_get());
	public final static PanBoxAction PanBoxAction_Near_to_Far = new PanBoxAction("PanBoxAction_Near_to_Far", libPanBoxJNI.PanBoxAction_Near_to_Far_get());

	public final int swigValue() {
		return swigValue;
	}

	public String toString() {
		return swigName;
	}

	/**
	 * Example: if the native values are 0 to 3, a value of 2 hits index 2 directly. Values that do
	 * not line up with their index fall back to a scan over all four constants. An unknown value
	 * throws IllegalArgumentException.
	 */
	public static PanBoxAction swigToEnum(int swigValue) {
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (int i = 0; i < swigValues.length; i++)
			if (swigValues[i].swigValue == swigValue)
				return swigValues[i];
		throw new IllegalArgumentException("No enum " + PanBoxAction.class + " with value " + swigValue);
	}

	private PanBoxAction(String swigName) {
		this.swigName = swigName;
		this.swigValue = swigNext++;
	}

	private PanBoxAction(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
		// After an explicit value, the name-only constructor would continue numbering from one
		// past it.
		swigNext = swigValue+1;
	}

	private PanBoxAction(String swigName, PanBoxAction swigEnum) {
		this.swigName = swigName;
		this.swigValue = swigEnum.swigValue;
		swigNext = this.swigValue+1;
	}

	/**
	 * The array order must follow the declaration order for the fast index path in swigToEnum.
	 */
	private static PanBoxAction[] swigValues = { PanBoxAction_Loop, PanBoxAction_A_to_B, PanBoxAction_B_to_A, PanBoxAction_Near_to_Far };
	private static int swigNext = 0;
	private final int swigValue;
	private final String swigName;
}
