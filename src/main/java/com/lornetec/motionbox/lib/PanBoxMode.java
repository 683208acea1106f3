/*
 * Lists the mode constants, named for configuration states and for pan, tilt, slide, skater and
 * turntable setups, each with a code fetched from the native library when the class loads.
 * swigValue supplies the code to setters such as PanBoxGeneralStatus.setMode. swigToEnum
 * translates codes from getters such as PanBoxGeneralStatus.getMode back into constants. Lookup
 * depends on the swigValues table listing every constant.
 */
package com.lornetec.motionbox.lib;

public final class PanBoxMode {
  /**
   * Declaration order fixes each constant's index in swigValues, and the fast path in swigToEnum
   * compares against that index.
   */
  public final static PanBoxMode PanBoxMode_ConfigurationSlave = new PanBoxMode("PanBoxMode_ConfigurationSlave", libPanBoxJNI.PanBoxMode_ConfigurationSlave_get());
  public final static PanBoxMode PanBoxMode_ConfigurationNone = new PanBoxMode("PanBoxMode_ConfigurationNone", libPanBoxJNI.PanBoxMode_ConfigurationNone_get());
  public final static PanBoxMode PanBoxMode_MotionBox_Pan = new PanBoxMode("PanBoxMode_MotionBox_Pan", libPanBoxJNI.PanBoxMode_MotionBox_Pan_get());
  public final static PanBoxMode PanBoxMode_MotionBox_MotionBox_Pan_Tilt = new PanBoxMode("PanBoxMode_MotionBox_MotionBox_Pan_Tilt", libPanBoxJNI.PanBoxMode_MotionBox_MotionBox_Pan_Tilt_get());
  public final static PanBoxMode PanBoxMode_MotionBox_Tilt = new PanBoxMode("PanBoxMode_MotionBox_Tilt", libPanBoxJNI.PanBoxMode_MotionBox_Tilt_get());
  public final static PanBoxMode PanBoxMode_MotionBox_Skater = new PanBoxMode("PanBoxMode_MotionBox_Skater", libPanBoxJNI.PanBoxMode_MotionBox_Skater_get());
  public final static PanBoxMode PanBoxMode_MotionBox_SliderONEPro_Pan_Slide = new PanBoxMode("PanBoxMode_MotionBox_SliderONEPro_Pan_Slide", libPanBoxJNI.PanBoxMode_MotionBox_SliderONEPro_Pan_Slide_get());
  public final static PanBoxMode PanBoxMode_MotionBox_Slide = new PanBoxMode("PanBoxMode_MotionBox_Slide", libPanBoxJNI.PanBoxMode_MotionBox_Slide_get());
  public final static PanBoxMode PanBoxMode_MotionBox_MotionBox_Pan_Slide = new PanBoxMode("PanBoxMode_MotionBox_MotionBox_Pan_Slide", libPanBoxJNI.PanBoxMode_MotionBox_MotionBox_Pan_Slide_get());
  public final static PanBoxMode PanBoxMode_MotionBox_Turntable = new PanBoxMode("PanBoxMode_MotionBox_Turntable", libPanBoxJNI.PanBoxMode_MotionBox_Turntable_get());
  public final static PanBoxMode PanBoxMode_MotionBox_SlideModule_Pan_Slide = new PanBoxMode("PanBoxMode_MotionBox_SlideModule_Pan_Slide", libPanBoxJNI.PanBoxMode_MotionBox_SlideModule_Pan_Slide_get());
  public final static PanBoxMode PanBoxMode_MotionBox_SlideModule_Tilt_Slide = new PanBoxMode("PanBoxMode_MotionBox_SlideModule_Tilt_Slide", libPanBoxJNI.PanBoxMode_MotionBox_SlideModule_Tilt_Slide_get());
  public final static PanBoxMode PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide = new PanBoxMode("PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide", libPanBoxJNI.PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * With 13 entries, a code of 12 stored at index 12 returns directly, while a code of 13 or more,
   * or any negative code, skips the fast path and goes through the scan.
   */
  public static PanBoxMode swigToEnum(int swigValue) {
    // Fast path: values usually equal their index in swigValues
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    // Thrown for a code that no constant carries; PanBoxGeneralStatus.getMode passes it on to its
    // caller.
    throw new IllegalArgumentException("No enum " + PanBoxMode.class + " with value " + swigValue);
  }

  private PanBoxMode(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private PanBoxMode(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private PanBoxMode(String swigName, PanBoxMode swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  /**
   * Holds all 13 constants in declaration order. It is declared after them so its initializer sees
   * the built constants rather than nulls, and a constant left out of it can never be returned by
   * swigToEnum.
   */
  private static PanBoxMode[] swigValues = { PanBoxMode_ConfigurationSlave, PanBoxMode_ConfigurationNone, PanBoxMode_MotionBox_Pan, PanBoxMode_MotionBox_MotionBox_Pan_Tilt, PanBoxMode_MotionBox_Tilt, PanBoxMode_MotionBox_Skater, PanBoxMode_MotionBox_SliderONEPro_Pan_Slide, PanBoxMode_MotionBox_Slide, PanBoxMode_MotionBox_MotionBox_Pan_Slide, PanBoxMode_MotionBox_Turntable, PanBoxMode_MotionBox_SlideModule_Pan_Slide, PanBoxMode_MotionBox_SlideModule_Tilt_Slide, PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide };
  private static int swigNext = 0;
}
