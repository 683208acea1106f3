/*
 * Enum-like set of three target-learning commands whose int codes are fetched from libPanBoxJNI
 * during class initialization. Callers pass swigValue() to native code and turn a returned code
 * back into a constant with swigToEnum.
 */
package com.lornetec.motionbox.lib;

public final class TargetLearnCmd {
    public static final TargetLearnCmd TargetLearnCmd_LearnPos1 = new TargetLearnCmd("TargetLearnCmd_LearnPos1", libPanBoxJNI.TargetLearnCmd_LearnPos1_get());
    public static final TargetLearnCmd TargetLearnCmd_LearnPos2_And_TryToLock = new TargetLearnCmd("TargetLearnCmd_LearnPos2_And_TryToLock", libPanBoxJNI.TargetLearnCmd_LearnPos2_And_TryToLock_get());
    public static final TargetLearnCmd TargetLearnCmd_ClearTarget = new TargetLearnCmd("TargetLearnCmd_ClearTarget", libPanBoxJNI.TargetLearnCmd_ClearTarget_get());
    /**
     * Kept in declaration order so swigToEnum can index by code when codes match positions.
     */
    private static TargetLearnCmd[] swigValues = new TargetLearnCmd[]{TargetLearnCmd_LearnPos1, TargetLearnCmd_LearnPos2_And_TryToLock, TargetLearnCmd_ClearTarget};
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
     * If the codes were 0, 1 and 2, value 2 returns swigValues[2] directly. If they were 0, 1 and
     * 5, value 5 fails the bounds test and the loop finds index 2, while 3 throws
     * IllegalArgumentException.
     */
    public static TargetLearnCmd swigToEnum(int value) {
        if (value < swigValues.length && value >= 0 && swigValues[value].swigValue == value) {
            return swigValues[value];
        } else {
            for(int index = 0; index < swigValues.length; ++index) {
                if (swigValues[index].swigValue == value) {
                    return swigValues[index];
                }
            }

            throw new IllegalArgumentException("No enum " + TargetLearnCmd.class + " with value " + value);
        }
    }

    private TargetLearnCmd(String name) {
        this.swigName = name;
        this.swigValue = swigNext++;
    }

    private TargetLearnCmd(String name, int value) {
        this.swigName = name;
        this.swigValue = value;
        swigNext = value + 1;
    }

    private TargetLearnCmd(String name, TargetLearnCmd other) {
        this.swigName = name;
        this.swigValue = other.swigValue;
        swigNext = this.swigValue + 1;
    }
}
