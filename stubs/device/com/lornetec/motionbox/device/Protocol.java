package com.lornetec.motionbox.device;

import java.util.UUID;

/**
 * Stand-in MotionBox: the frame layout it speaks, mirrored from src/main/cpp/panbox_protocol.h
 * (codes, reply layouts, enum values, checksum), plus the GATT and advertising identifiers the
 * app looks for (bluetooth/EdelBluetoothManager.kt).
 */
public final class Protocol {
    private Protocol() {}

    static final String NAME = "MotionBox";
    static final UUID WRITE = UUID.fromString("0be2e95a-b8c7-11e7-abc4-cec278b6b50a");
    static final UUID IO_CTRL = UUID.fromString("0be2e53e-b8c7-11e7-abc4-cec278b6b50a");
    static final UUID NOTIFY = UUID.fromString("0be2ea7c-b8c7-11e7-abc4-cec278b6b50a");
    static final UUID CONTROL_SERVICE = UUID.fromString("0be2e66c-b8c7-11e7-abc4-cec278b6b50a");
    static final UUID IO_SERVICE = UUID.fromString("0be2e18a-b8c7-11e7-abc4-cec278b6b50a");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int ADV_MODE = 0x0060;   // service data: the mode byte
    static final int ADV_TILT = 0x0061;   // service data: 1 when the box has tilt modes

    // Section 1: not-a-frame replies
    static final int BOOT_REPLY_RESET = 0x72;
    static final int BOOT_REPLY_ACK = 0x61;
    static final int BOOT_REPLY_ERASE = 0x64;
    static final int BOOT_REPLY_DATA = 0x62;
    static final int BOOT_FINISH = 0x78;   // 'x': the finish frame, no reply
    static final int FLIGHT_REPLY_BYTE = 0x2B;
    static final int RESEND_REQUEST = 0x66;
    static final int IO_RESET = 0x01;      // raw byte on IO_CTRL

    // Section 2: commands
    static final int CMD_GET_STATUS = 0x10;
    static final int CMD_GET_VERSION = 0x11;
    static final int CMD_GET_SLIDE_DETAILS = 0x12;
    static final int CMD_GET_TIMELAPSE_STATUS = 0x13;
    static final int CMD_GET_STOPMOTION_STATUS = 0x14;
    static final int CMD_GET_MODE360_STATUS = 0x15;
    static final int CMD_GET_MOTOR_SPEED_INFO = 0x16;
    static final int CMD_SELECT_MODE = 0x20;
    static final int CMD_WRITE_SETTINGS = 0x21;
    static final int CMD_SET_SETPOINT = 0x22;
    static final int CMD_GOTO_LOCATION = 0x23;
    static final int CMD_STOP_ACTION = 0x24;
    static final int CMD_FLIGHT_MODE = 0x25;
    static final int CMD_TARGET_LEARN = 0x26;
    static final int CMD_TURN = 0x27;
    static final int CMD_REMOTE_SLIDE = 0x28;
    static final int CMD_START_SLIDE = 0x30;
    static final int CMD_START_SLIDE_WITH_SLAVE = 0x31;
    static final int CMD_START_TIMELAPSE = 0x32;
    static final int CMD_START_STOPMOTION = 0x33;
    static final int CMD_STOPMOTION_SHOOT = 0x34;
    static final int CMD_STOPMOTION_SHOOT_AND_MOVE = 0x35;
    static final int CMD_START_MODE360 = 0x36;
    static final int CMD_MODE360_MANUAL_SHOOT = 0x37;

    static final int SETPOINT_A = 1;
    static final int AXIS_PAN = 0;
    static final int REMOTE_MASK_PAN = 0x01;
    static final int REMOTE_MASK_TILT = 0x02;
    static final int REMOTE_MASK_SLAVE = 0x04;

    // Section 3: replies
    static final int REPLY_STATUS = 0x90;
    static final int REPLY_VERSION = 0x91;
    static final int REPLY_SLIDE_DETAILS = 0x92;
    static final int REPLY_TIMELAPSE_STATUS = 0x93;
    static final int REPLY_STOPMOTION_STATUS = 0x94;
    static final int REPLY_MODE360_STATUS = 0x95;
    static final int REPLY_MOTOR_SPEED_INFO = 0x96;
    static final int REPLY_ACK = 0xA0;
    static final int REPLY_CONFIGURATION = 0xA1;
    static final int REPLY_RECORD_SETPOINT = 0xA2;

    static final int STATUS_FLAG_CHARGING = 0x01;
    static final int STATUS_FLAG_SLAVE_CHARGING = 0x02;
    static final int STATUS_FLAG_SLAVE_SEARCH = 0x04;
    static final int STATUS_FLAG_MOTOR_OVERLOAD = 0x08;
    static final int STATUS_FLAG_A_SET = 0x10;
    static final int STATUS_FLAG_B_SET = 0x20;
    static final int SLIDE_FLAG_A_SET = 0x01;
    static final int SLIDE_FLAG_B_SET = 0x02;

    // Section 4: enum values (PanBoxMode is public: a box's maker picks one)
    public static final int MODE_CONFIGURATION_SLAVE = 0;
    public static final int MODE_CONFIGURATION_NONE = 1;
    public static final int MODE_PAN = 2;
    public static final int MODE_PAN_TILT = 3;
    public static final int MODE_TILT = 4;
    public static final int MODE_SKATER = 5;
    public static final int MODE_SLIDERONEPRO_PAN_SLIDE = 6;
    public static final int MODE_SLIDE = 7;
    public static final int MODE_PAN_SLIDE = 8;
    public static final int MODE_TURNTABLE = 9;
    public static final int MODE_SLIDEMODULE_PAN_SLIDE = 10;
    public static final int MODE_SLIDEMODULE_TILT_SLIDE = 11;
    public static final int MODE_SLIDERONEPRO_TILT_SLIDE = 12;

    static final int STATE_IDLE = 0;
    static final int STATE_POSITIONING = 1;
    static final int STATE_SLIDING = 2;
    static final int STATE_REMOTE_SLIDE = 3;
    static final int STATE_TIMELAPSING = 4;
    static final int STATE_TIMELAPSE_WAITING = 5;
    static final int STATE_STOPMOTION_RUNNING = 6;
    static final int STATE_STOPMOTION_POSITIONING = 7;
    static final int STATE_MODE360_RUNNING = 8;
    static final int STATE_MODE360_POSITIONING = 9;
    static final int STATE_SLAVE_SEARCHING = 10;

    static final int ACTION_LOOP = 0;
    static final int ACTION_A_TO_B = 1;
    static final int ACTION_B_TO_A = 2;
    static final int ACTION_NEAR_TO_FAR = 3;

    static final int MODE360_AUTOMATIC_SHOOT = 1;

    static final int TARGET_LEARN_POS1 = 0;
    static final int TARGET_LEARN_POS2_AND_LOCK = 1;
    static final int TARGET_CLEAR = 2;
    static final int TARGET_STATE_NONE = 0;
    static final int TARGET_STATE_STEP1 = 1;
    static final int TARGET_STATE_STEP2 = 2;
    static final int TARGET_STATE_LEARNED = 3;

    // Section 5
    static final float MAX_SPEED_RAW = 400.0f;

    /** Section 1: the 16-bit sum of the unsigned bytes 0..n-1. */
    static int checksum(byte[] frame, int n) {
        int sum = 0;
        for (int i = 0; i < n; i++) sum += frame[i] & 0xFF;
        return sum & 0xFFFF;
    }
}
