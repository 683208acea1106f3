/*
 * Tags each EdelCommand with its kind. EdelCommand's factories choose the tag, and several
 * factories share one, so a single tag can cover more than one request.
 */
package com.lornetec.motionbox.bluetooth

enum class EdelCommandType {
    FIRMWARE,
    IO_CTRL,
    FIRMWARE_FINISH,
    TIMEOUT,
    STATUS,
    MANUAL_SLIDE,
    RECALL_A,
    RECALL_B,
    A_TO_B_SLIDE,
    B_TO_A_SLIDE,
    SLIDE,
    SLIDE_LOOP,
    STOP,
    TIMELAPSE,
    TIMELAPSE_STATUS,
    STOP_MOTION_START,
    STOP_MOTION,
    STOP_MOTION_STATUS,
    VERSION,
    ACK,
    ERASE_MEMORY,
    CONFIGURATION,
    SET_POINT,
    SLIDE_DETAILS,
    SETTINGS,
    TARGET,
    TURN_MANUAL,
    FLIGHT_MODE,
    PAN_360,
}
