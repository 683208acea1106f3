/*
 * Defines a fixed set of response kinds as constants whose integer codes are read from the native
 * library through libPanBoxJNI when the class initializes, so no code is written into the Java
 * side. Each constant pairs its own field name, returned by toString, with that code, returned by
 * swigValue. swigToEnum maps a code that comes back from native calls to the matching constant by
 * searching the swigValues table. The constants and the table are built during static
 * initialization, in the textual order of their declarations.
 */
package com.lornetec.motionbox.lib;

public final class PanBoxBleResponse {
  /**
   * Each constant uses the (name, value) constructor, so its code is whatever the native getter
   * returns at class load; if that native call cannot be made, class initialization fails and no
   * constant is usable.
   */
  public final static PanBoxBleResponse PanBoxBleResponse_TimelapseStatus = new PanBoxBleResponse("PanBoxBleResponse_TimelapseStatus", libPanBoxJNI.PanBoxBleResponse_TimelapseStatus_get());
  public final static PanBoxBleResponse PanBoxBleResponse_Configuration = new PanBoxBleResponse("PanBoxBleResponse_Configuration", libPanBoxJNI.PanBoxBleResponse_Configuration_get());
  public final static PanBoxBleResponse PanBoxBleResponse_Version = new PanBoxBleResponse("PanBoxBleResponse_Version", libPanBoxJNI.PanBoxBleResponse_Version_get());
  public final static PanBoxBleResponse PanBoxBleResponse_GeneralStatus = new PanBoxBleResponse("PanBoxBleResponse_GeneralStatus", libPanBoxJNI.PanBoxBleResponse_GeneralStatus_get());
  public final static PanBoxBleResponse PanBoxBleResponse_RecordSetpoint = new PanBoxBleResponse("PanBoxBleResponse_RecordSetpoint", libPanBoxJNI.PanBoxBleResponse_RecordSetpoint_get());
  public final static PanBoxBleResponse PanBoxBleResponse_DefaultResponse = new PanBoxBleResponse("PanBoxBleResponse_DefaultResponse", libPanBoxJNI.PanBoxBleResponse_DefaultResponse_get());
  public final static PanBoxBleResponse PanBoxBleResponse_StopmotionStatus = new PanBoxBleResponse("PanBoxBleResponse_StopmotionStatus", libPanBoxJNI.PanBoxBleResponse_StopmotionStatus_get());
  public final static PanBoxBleResponse PanBoxBleResponse_Mode360Status = new PanBoxBleResponse("PanBoxBleResponse_Mode360Status", libPanBoxJNI.PanBoxBleResponse_Mode360Status_get());
  public final static PanBoxBleResponse PanBoxBleResponse_BatteryStatus = new PanBoxBleResponse("PanBoxBleResponse_BatteryStatus", libPanBoxJNI.PanBoxBleResponse_BatteryStatus_get());
  public final static PanBoxBleResponse PanBoxBleResponse_SlideDetails = new PanBoxBleResponse("PanBoxBleResponse_SlideDetails", libPanBoxJNI.PanBoxBleResponse_SlideDetails_get());
  public final static PanBoxBleResponse PanBoxBleResponse_SpeedTestStatus = new PanBoxBleResponse("PanBoxBleResponse_SpeedTestStatus", libPanBoxJNI.PanBoxBleResponse_SpeedTestStatus_get());
  public final static PanBoxBleResponse PanBoxBleResponse_UniqueId = new PanBoxBleResponse("PanBoxBleResponse_UniqueId", libPanBoxJNI.PanBoxBleResponse_UniqueId_get());
  public final static PanBoxBleResponse PanBoxBleResponse_FlashMemData = new PanBoxBleResponse("PanBoxBleResponse_FlashMemData", libPanBoxJNI.PanBoxBleResponse_FlashMemData_get());
  public final static PanBoxBleResponse PanBoxBleResponse_FlashMemData_Exp = new PanBoxBleResponse("PanBoxBleResponse_FlashMemData_Exp", libPanBoxJNI.PanBoxBleResponse_FlashMemData_Exp_get());
  public final static PanBoxBleResponse PanBoxBleResponse_MotorSpeedInfo = new PanBoxBleResponse("PanBoxBleResponse_MotorSpeedInfo", libPanBoxJNI.PanBoxBleResponse_MotorSpeedInfo_get());
  public final static PanBoxBleResponse PanBoxBleResponse_Unknown = new PanBoxBleResponse("PanBoxBleResponse_Unknown", libPanBoxJNI.PanBoxBleResponse_Unknown_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Returns the constant whose code equals swigValue. For example, if code 3 sits at index 3, the
   * fast path answers at once; if code 3 is stored at index 5, that check fails and the scan below
   * finds it.
   */
  public static PanBoxBleResponse swigToEnum(int swigValue) {
    // Fast path: values usually equal their index in swigValues
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // The scan returns the first match in array order, so if two constants shared a code the
    // earlier one would win. It also covers negative codes, which the fast-path bounds check
    // excludes.
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    // Reached for any code that no constant in swigValues carries, including a code the native
    // side reports that this table does not list.
    throw new IllegalArgumentException("No enum " + PanBoxBleResponse.class + " with value " + swigValue);
  }

  private PanBoxBleResponse(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private PanBoxBleResponse(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private PanBoxBleResponse(String swigName, PanBoxBleResponse swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  /**
   * Declared after the constants, so its initializer runs once they exist; moving it above them
   * would fill the table with nulls and break swigToEnum. A new constant must also be added here,
   * or swigToEnum will not find it.
   */
  private static PanBoxBleResponse[] swigValues = { PanBoxBleResponse_TimelapseStatus, PanBoxBleResponse_Configuration, PanBoxBleResponse_Version, PanBoxBleResponse_GeneralStatus, PanBoxBleResponse_RecordSetpoint, PanBoxBleResponse_DefaultResponse, PanBoxBleResponse_StopmotionStatus, PanBoxBleResponse_Mode360Status, PanBoxBleResponse_BatteryStatus, PanBoxBleResponse_SlideDetails, PanBoxBleResponse_SpeedTestStatus, PanBoxBleResponse_UniqueId, PanBoxBleResponse_FlashMemData, PanBoxBleResponse_FlashMemData_Exp, PanBoxBleResponse_MotorSpeedInfo, PanBoxBleResponse_Unknown };
  private static int swigNext = 0;
}
