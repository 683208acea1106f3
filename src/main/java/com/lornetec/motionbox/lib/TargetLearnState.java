/*
 * Enum-like class whose four constants each pair a name with an integer code fetched from
 * libPanBoxJNI when the class initializes. swigValue hands that code to native calls, and
 * swigToEnum maps a returned code back to its constant, trying the array slot at that index before
 * a linear scan.
 */
package com.lornetec.motionbox.lib;

public final class TargetLearnState {
  public static final TargetLearnState TargetLearnState_TargetLearning_None =
      new TargetLearnState(
          "TargetLearnState_TargetLearning_None",
          libPanBoxJNI.TargetLearnState_TargetLearning_None_get());

  public static final TargetLearnState TargetLearnState_TargetLearning_Step1 =
      new TargetLearnState(
          "TargetLearnState_TargetLearning_Step1",
          libPanBoxJNI.TargetLearnState_TargetLearning_Step1_get());
  public static final TargetLearnState TargetLearnState_TargetLearning_Step2 =
      new TargetLearnState(
          "TargetLearnState_TargetLearning_Step2",
          libPanBoxJNI.TargetLearnState_TargetLearning_Step2_get());
  public static final TargetLearnState TargetLearnState_TargetLearning_Learned =
      new TargetLearnState(
          "TargetLearnState_TargetLearning_Learned",
          libPanBoxJNI.TargetLearnState_TargetLearning_Learned_get());

  public final int swigValue() {
    return swigValue;
  }

  @Override
  public String toString() {
    return swigName;
  }

  /**
   * Tries the index first, accepted only if the entry there carries exactly that code, then scans
   * every entry. Example: a code equal to its array position returns at once; a code of 9 with
   * four entries fails the bounds test, matches nothing in the scan and throws
   * IllegalArgumentException.
   */
  public static TargetLearnState swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue) return swigValues[i];
    throw new IllegalArgumentException(
        "No enum " + TargetLearnState.class + " with value " + swigValue);
  }

  private TargetLearnState(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Every constant above is built through this constructor, which records the next code as one
   * past this one.
   */
  private TargetLearnState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue + 1;
  }

  private TargetLearnState(String swigName, TargetLearnState swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue + 1;
  }

  /**
   * Declared after the constants, so static initialization fills it with built objects rather than
   * nulls.
   */
  private static TargetLearnState[] swigValues = {
    TargetLearnState_TargetLearning_None,
    TargetLearnState_TargetLearning_Step1,
    TargetLearnState_TargetLearning_Step2,
    TargetLearnState_TargetLearning_Learned
  };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
