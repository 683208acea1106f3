/*
 * Represents the two rotation directions, clockwise and counter-clockwise, as constants whose
 * integer codes come from native getters at class load. swigValue hands a constant's code to
 * native calls, and swigToEnum turns a code back into a constant, throwing
 * IllegalArgumentException for a code that neither constant holds.
 */
package com.lornetec.motionbox.lib;

public final class PanBoxDirection {
  public final static PanBoxDirection PanBoxDirection_CW = new PanBoxDirection("PanBoxDirection_CW", libPanBoxJNI.PanBoxDirection_CW_get());
  public final static PanBoxDirection PanBoxDirection_CCW = new PanBoxDirection("PanBoxDirection_CCW", libPanBoxJNI.PanBoxDirection_CCW_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * With only two entries, the fast path hits when the native codes are 0 and 1 in declaration
   * order; otherwise the loop compares both entries.
   */
  public static PanBoxDirection swigToEnum(int swigValue) {
    // Fast path: values usually equal their index in swigValues
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + PanBoxDirection.class + " with value " + swigValue);
  }

  private PanBoxDirection(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private PanBoxDirection(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private PanBoxDirection(String swigName, PanBoxDirection swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static PanBoxDirection[] swigValues = { PanBoxDirection_CW, PanBoxDirection_CCW };
  private static int swigNext = 0;
}
