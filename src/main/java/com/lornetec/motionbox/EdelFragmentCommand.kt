package com.lornetec.motionbox

/**
 * Commands used to send messages between different fragments.
 */
enum class EdelFragmentCommand {
    /**
     * Declaration order fixes each constant's ordinal; reordering changes ordinal-based values.
     */
    OPEN_SETTINGS,
    GO_TO_MAIN,
    CONVERT_TO_TIMELAPSE,
    CONVERT_TO_STOP_MOTION,
    MODE_360,
    STOP,
    FIRMWARE_SCREEN
}
