/*
 * Enum-like set of device states whose int codes come from libPanBoxJNI during class
 * initialization, so the class cannot initialize until those calls succeed. Each constant pairs a
 * fixed name with its native code. swigValue sends the code to native calls, and swigToEnum turns
 * a code read back, as in PanBoxSpeedTestStatus.getState, into one of these constants, so results
 * can be compared with ==.
 */
package com.lornetec.motionbox.lib;

public final class PanBoxState {
    public static final PanBoxState PanBoxState_Idle = new PanBoxState("PanBoxState_Idle", libPanBoxJNI.PanBoxState_Idle_get());
    public static final PanBoxState PanBoxState_Positioning = new PanBoxState("PanBoxState_Positioning", libPanBoxJNI.PanBoxState_Positioning_get());
    public static final PanBoxState PanBoxState_Sliding = new PanBoxState("PanBoxState_Sliding", libPanBoxJNI.PanBoxState_Sliding_get());
    public static final PanBoxState PanBoxState_RemoteSlide = new PanBoxState("PanBoxState_RemoteSlide", libPanBoxJNI.PanBoxState_RemoteSlide_get());
    public static final PanBoxState PanBoxState_Timelapsing = new PanBoxState("PanBoxState_Timelapsing", libPanBoxJNI.PanBoxState_Timelapsing_get());
    public static final PanBoxState PanBoxState_TimelapseWaiting = new PanBoxState("PanBoxState_TimelapseWaiting", libPanBoxJNI.PanBoxState_TimelapseWaiting_get());
    public static final PanBoxState PanBoxState_StopmotionRunning = new PanBoxState("PanBoxState_StopmotionRunning", libPanBoxJNI.PanBoxState_StopmotionRunning_get());
    public static final PanBoxState PanBoxState_StopmotionPositioning = new PanBoxState("PanBoxState_StopmotionPositioning", libPanBoxJNI.PanBoxState_StopmotionPositioning_get());
    public static final PanBoxState PanBoxState_Mode360Running = new PanBoxState("PanBoxState_Mode360Running", libPanBoxJNI.PanBoxState_Mode360Running_get());
    public static final PanBoxState PanBoxState_Mode360Positioning = new PanBoxState("PanBoxState_Mode360Positioning", libPanBoxJNI.PanBoxState_Mode360Positioning_get());
    public static final PanBoxState PanBoxState_SlaveSearching = new PanBoxState("PanBoxState_SlaveSearching", libPanBoxJNI.PanBoxState_SlaveSearching_get());
    public static final PanBoxState PanBoxState_MasterWaiting = new PanBoxState("PanBoxState_MasterWaiting", libPanBoxJNI.PanBoxState_MasterWaiting_get());
    /**
     * Lists the constants in declaration order; swigToEnum's fast path relies on a constant's code
     * equalling its index here. The array must come after the constants so they are non-null when
     * it is built.
     */
    private static PanBoxState[] swigValues = new PanBoxState[]{PanBoxState_Idle, PanBoxState_Positioning, PanBoxState_Sliding, PanBoxState_RemoteSlide, PanBoxState_Timelapsing, PanBoxState_TimelapseWaiting, PanBoxState_StopmotionRunning, PanBoxState_StopmotionPositioning, PanBoxState_Mode360Running, PanBoxState_Mode360Positioning, PanBoxState_SlaveSearching, PanBoxState_MasterWaiting};
    private static int swigNext = 0;
    private final String swigName;
    private final int swigValue;

    public final int swigValue() {
        return this.swigValue;
    }

    public String toString() {
        return this.swigName;
    }

    /**
     * Tries the index equal to the code first, then scans every entry. For example, if the codes
     * ran 1 to 12, code 5 would hit swigValues[5] holding 6 and fail the check, and the scan would
     * return swigValues[4]; a code no entry holds, such as -1 there, throws
     * IllegalArgumentException.
     */
    public static PanBoxState swigToEnum(int value) {
        if (value < swigValues.length && value >= 0 && swigValues[value].swigValue == value) {
            return swigValues[value];
        } else {
            for(int index = 0; index < swigValues.length; ++index) {
                if (swigValues[index].swigValue == value) {
                    return swigValues[index];
                }
            }

            throw new IllegalArgumentException("No enum " + PanBoxState.class + " with value " + value);
        }
    }

    /**
     * Takes its code from swigNext and advances it, so a constant made this way follows the
     * previous one by one.
     */
    private PanBoxState(String name) {
        this.swigName = name;
        this.swigValue = swigNext++;
    }

    /**
     * Records the given code and sets swigNext to code + 1 for any later name-only constant.
     */
    private PanBoxState(String name, int value) {
        this.swigName = name;
        this.swigValue = value;
        swigNext = value + 1;
    }

    private PanBoxState(String name, PanBoxState other) {
        this.swigName = name;
        this.swigValue = other.swigValue;
        swigNext = this.swigValue + 1;
    }
}
