/*
 * Enum-like set of three slave device kinds whose int codes are read from libPanBoxJNI during
 * class initialization. swigValue gives a constant's code, and swigToEnum maps a code back to the
 * matching constant.
 */
package com.lornetec.motionbox.lib;

public final class SlaveDevice {
    public static final SlaveDevice SlaveDevice_SlideModule = new SlaveDevice("SlaveDevice_SlideModule", libPanBoxJNI.SlaveDevice_SlideModule_get());
    public static final SlaveDevice SlaveDevice_SliderOnePro = new SlaveDevice("SlaveDevice_SliderOnePro", libPanBoxJNI.SlaveDevice_SliderOnePro_get());
    public static final SlaveDevice SlaveDevice_MotionBox = new SlaveDevice("SlaveDevice_MotionBox", libPanBoxJNI.SlaveDevice_MotionBox_get());
    /**
     * The order must match declaration so that a code equal to its index is found without
     * scanning.
     */
    private static SlaveDevice[] swigValues = new SlaveDevice[]{SlaveDevice_SlideModule, SlaveDevice_SliderOnePro, SlaveDevice_MotionBox};
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;

    public final int swigValue() {
        return this.swigValue;
    }

    public String toString() {
        return this.swigName;
    }

    /**
     * Checks swigValues[value] first, then scans all three entries; a code none of them holds
     * throws IllegalArgumentException naming the class and the code.
     */
    public static SlaveDevice swigToEnum(int value) {
        if (value < swigValues.length && value >= 0 && swigValues[value].swigValue == value) {
            return swigValues[value];
        } else {
            for(int index = 0; index < swigValues.length; ++index) {
                if (swigValues[index].swigValue == value) {
                    return swigValues[index];
                }
            }

            throw new IllegalArgumentException("No enum " + SlaveDevice.class + " with value " + value);
        }
    }

    private SlaveDevice(String name) {
        this.swigName = name;
        this.swigValue = swigNext++;
    }

    /**
     * Also sets swigNext to value + 1 for any later name-only constant.
     */
    private SlaveDevice(String name, int value) {
        this.swigName = name;
        this.swigValue = value;
        swigNext = value + 1;
    }

    private SlaveDevice(String name, SlaveDevice other) {
        this.swigName = name;
        this.swigValue = other.swigValue;
        swigNext = this.swigValue + 1;
    }
}
