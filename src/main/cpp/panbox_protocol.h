/*
 * panbox_protocol.h - the frame layout between the app and a MotionBox, written down once.
 * native-lib (panbox.c) builds and parses by it; the stand-in box follows it.
 *
 * ---------------------------------------------------------------------------------------------
 * 1. FRAME SHAPE (both directions)
 *
 *      byte 0        n = number of bytes before the checksum (2 <= n <= 254)
 *      byte 1        command code (app -> box) or reply code (box -> app)
 *      bytes 2..n-1  payload (layout per code below)
 *      bytes n, n+1  checksum: the 16-bit sum of the unsigned bytes 0..n-1 (mod 65536),
 *                    high byte first: [n] = sum >> 8, [n+1] = sum & 0xFF
 *
 *    A frame is n + 2 bytes.  Commands are at most 256 bytes; the app writes anything over 20
 *    bytes as back-to-back 20-byte writes with no header of their own, so the box joins writes
 *    until it holds byte0 + 2 bytes.  Every reply fits one 20-byte notification (n <= 18).
 *    Multi-byte fields are big-endian; signed fields are two's complement.
 *    "x1000" means the value times 1000, rounded, stored as an integer (so 0.37 -> 370).
 *
 *    The bootloader frames the app builds itself use the same shape:
 *      [0x02,'a',ck,ck] ack, [0x02,'d',ck,ck] erase, [0x42,'b',64 image bytes,ck,ck] data
 *      (68 bytes), [0x02,'x',ck,ck] finish.  Reset is the single raw byte [0x01] written to the
 *      IO_CTRL characteristic (no checksum).  Bootloader replies are single bytes:
 *      'r' (0x72) after reset, 'a' after ack, 'd' after erase, 'b' after each data frame.
 *      The finish frame gets no reply.
 *
 *    Other replies that are not frames:
 *      flight mode:     exactly 20 bytes 2B 00 00 ... 00 2B (18 zero bytes), the answer to
 *                       PB_CMD_FLIGHT_MODE; the box then drops the link.
 *      resend request:  a notification whose byte 0 is 0x66 ('f'): the app sends its last
 *                       command again.
 *    None of 0x2B, 0x66, 'r', 'a', 'd', 'b' can be byte 0 of a reply frame (n <= 18).
 *
 *    controlChecksum returns 0 when a reply is a whole frame with a correct checksum, or when
 *    byte 0 is 'r', 'a', 'd' or 'b'; otherwise 1 (the app resends).
 *    getResponseType maps byte 1 through the reply codes (section 3); the bootloader bytes map
 *    to DefaultResponse; anything else is Unknown.
 */
#ifndef PANBOX_PROTOCOL_H
#define PANBOX_PROTOCOL_H

#define PB_FRAME_MAX          256   /* whole command frame, checksum included */
#define PB_NOTIFY_MAX         20    /* one notification: whole reply frame */
#define PB_CHECKSUM_LEN       2

#define PB_BOOT_REPLY_RESET   0x72  /* 'r' */
#define PB_BOOT_REPLY_ACK     0x61  /* 'a' */
#define PB_BOOT_REPLY_ERASE   0x64  /* 'd' */
#define PB_BOOT_REPLY_DATA    0x62  /* 'b' */
#define PB_FLIGHT_REPLY_BYTE  0x2B  /* 2B 00x18 2B */
#define PB_RESEND_REQUEST     0x66  /* 'f' */

/* ---------------------------------------------------------------------------------------------
 * 2. COMMANDS (app -> box).  Payload offsets are frame offsets.  "-> X" is the reply the box
 *    sends (section 3).  "Ack" = PB_REPLY_ACK carrying the command code.
 *
 *  Polls (no payload, n = 2, so every poll frame is the same 4 bytes every time):
 */
#define PB_CMD_GET_STATUS            0x10 /* -> PB_REPLY_STATUS */
#define PB_CMD_GET_VERSION           0x11 /* -> PB_REPLY_VERSION */
#define PB_CMD_GET_SLIDE_DETAILS     0x12 /* -> PB_REPLY_SLIDE_DETAILS */
#define PB_CMD_GET_TIMELAPSE_STATUS  0x13 /* -> PB_REPLY_TIMELAPSE_STATUS */
#define PB_CMD_GET_STOPMOTION_STATUS 0x14 /* -> PB_REPLY_STOPMOTION_STATUS */
#define PB_CMD_GET_MODE360_STATUS    0x15 /* -> PB_REPLY_MODE360_STATUS */
#define PB_CMD_GET_MOTOR_SPEED_INFO  0x16 /* -> PB_REPLY_MOTOR_SPEED_INFO */

/*  Plain commands:
 *  0x20 SELECT_MODE    [2] mode u8 (PanBoxMode value below); n = 3.  -> Ack.
 *                      ConfigurationNone clears both A and B points and ends a slave search.
 *  0x21 WRITE_SETTINGS [2] buzzer muted u8 (1 = muted, 0 = sounds)
 *                      [3..6] deep sleep (automatic flight mode) period u32, seconds, 0 = never;
 *                      n = 7.  -> PB_REPLY_CONFIGURATION echoing the stored settings.
 *  0x22 SET_SETPOINT   [2] index u8: 1 = A, 0 = B; stores the current position there; n = 3.
 *                      -> PB_REPLY_RECORD_SETPOINT.
 *  0x23 GOTO_LOCATION  [2] index u8: 1 = A, 0 = B; moves there (state Positioning); n = 3. -> Ack.
 *  0x24 STOP_ACTION    no payload; stops any move, timelapse, stop motion or 360 run; -> Ack.
 *  0x25 FLIGHT_MODE    no payload; -> the 20-byte flight-mode reply, then the link drops.
 *  0x26 TARGET_LEARN   [2] TargetLearnCmd u8; n = 3.  -> Ack.
 *  0x27 TURN           [2] axis u8: 0 = pan (the box's own motor), 1 = tilt
 *                      [3] direction s8: +1 = CW / up, -1 = CCW / down, 0 = stop; n = 4.  -> Ack.
 *                      turnCW [0,+1], turnCCW [0,-1], turnStop [0,0],
 *                      turnUp [1,+1], turnDown [1,-1], tiltTurnStop [1,0].
 *                      Sent every 200 ms while a button is held, then a stop.
 *  0x28 REMOTE_SLIDE   [2] axis mask u8: bit0 pan, bit1 tilt, bit2 slave
 *                      [3..4] pan speed s16 x1000, [5..6] tilt s16 x1000, [7..8] slave s16 x1000,
 *                      each -1000..+1000 (clamped); an axis whose bit is 0 is sent as 0 and
 *                      left as it is.  Pan +: CW.  Tilt +: down (screen y grows downwards).
 *                      In single-motor modes (Pan, Tilt, Slide, Skater, Turntable) the pan value
 *                      drives the box's motor.  All zeros on release.  n = 9.  -> Ack.
 *                      pan_update: mask 1; tilt_update: mask 2; panTilt_update: mask 3;
 *                      slaveRemoteSlide_update: mask 4.
 */
#define PB_CMD_SELECT_MODE           0x20
#define PB_CMD_WRITE_SETTINGS        0x21
#define PB_CMD_SET_SETPOINT          0x22
#define PB_CMD_GOTO_LOCATION         0x23
#define PB_CMD_STOP_ACTION           0x24
#define PB_CMD_FLIGHT_MODE           0x25
#define PB_CMD_TARGET_LEARN          0x26
#define PB_CMD_TURN                  0x27
#define PB_CMD_REMOTE_SLIDE          0x28

#define PB_SETPOINT_A                1
#define PB_SETPOINT_B                0
#define PB_AXIS_PAN                  0
#define PB_AXIS_TILT                 1
#define PB_REMOTE_MASK_PAN           0x01
#define PB_REMOTE_MASK_TILT          0x02
#define PB_REMOTE_MASK_SLAVE         0x04

/*  Runs:
 *  0x30 START_SLIDE, 0x31 START_SLIDE_WITH_SLAVE (the slave moves along, same timing).
 *       The SLIDE BLOCK, [2..20], also heads 0x32 and 0x33:
 *         [2..5]   A raw position s32          [6..9]   B raw position s32
 *         [10..11] speed fraction u16 x1000    [12..13] ease-in fraction u16 x1000
 *         [14..15] ease-out fraction u16 x1000
 *         [16..17] idle at start u16, tenths of a second
 *         [18..19] idle at end u16, tenths of a second
 *         [20]     PanBoxAction u8 (Near_to_Far: one pass to the far point; Loop: back and
 *                  forth until stopped; A_to_B / B_to_A: one pass in that direction)
 *       then for 0x30/0x31:
 *         [21..24] move duration u32, milliseconds (PB formula below, idles not included)
 *       n = 25.  -> Ack; the box reports state Sliding with positionPercentage running 0..100
 *       (towards B) or 0..-100 (towards A), then Idle.
 *
 *  0x32 START_TIMELAPSE  slide block [2..20] (idles = still video seconds at the start/end), then
 *         [21..22] fps u16 x100                [23..26] time set u32, Unix epoch seconds
 *         [27..30] start delay u32, seconds    [31..34] recording duration u32, seconds
 *         [35..38] shot count u32              [39..42] mean interval u32, milliseconds
 *         [43]     motion warp on u8 (0/1)
 *         [44..59] motion warper, 8 x u16 x1000 (relative speed at 8 evenly spaced points of
 *                  the move, 0.05..1; all equal = even speed)
 *         [60..75] time warper, 8 x u16 x1000 (relative shot rate at 8 evenly spaced points of
 *                  the recording time; all equal = even interval)
 *       n = 76.  -> Ack; state TimelapseWaiting for the start delay, then Timelapsing.
 *
 *  0x33 START_STOPMOTION slide block [2..20], then
 *         [21..22] fps u16 x100   [23..26] shot count u32   [27] motion warp on u8 (0/1)
 *         [28..43] motion warper, 8 x u16 x1000 (as above)
 *       n = 44.  -> Ack; state StopmotionPositioning (to the start point), then StopmotionRunning.
 *  0x34 STOPMOTION_SHOOT          no payload: take a photo, stay.            -> Ack.
 *  0x35 STOPMOTION_SHOOT_AND_MOVE no payload: take a photo, move one step.   -> Ack.
 *
 *  0x36 START_MODE360
 *         [2]      PanBoxDirection u8          [3]      Mode360ActionType u8
 *         [4]      tilt passes u8 (1..255)     [5..6]   total tilt angle s16, tenths of a degree
 *         [7..8]   pan step angle u16, tenths of a degree (1..3600)
 *         [9..12]  shutter time u32, milliseconds
 *         [13..14] photos per turn u16          [15..16] tilt step per pass s16, tenths of a degree
 *         [17..20] total photos u32
 *       n = 21.  -> Ack; state Mode360Positioning, then Mode360Running.
 *  0x37 MODE360_MANUAL_SHOOT no payload: take a photo, go to the next position.  -> Ack.
 */
#define PB_CMD_START_SLIDE              0x30
#define PB_CMD_START_SLIDE_WITH_SLAVE   0x31
#define PB_CMD_START_TIMELAPSE          0x32
#define PB_CMD_START_STOPMOTION         0x33
#define PB_CMD_STOPMOTION_SHOOT         0x34
#define PB_CMD_STOPMOTION_SHOOT_AND_MOVE 0x35
#define PB_CMD_START_MODE360            0x36
#define PB_CMD_MODE360_MANUAL_SHOOT     0x37

#define PB_SLIDE_BLOCK_END     21   /* first byte after the slide block */
#define PB_WARPER_POINTS       8

/* ---------------------------------------------------------------------------------------------
 * 3. REPLIES (box -> app), one notification each (n <= 18).
 *
 *  0x90 STATUS            [2] PanBoxState u8   [3] PanBoxMode u8   [4..7] position s32 (raw units)
 *                         [8] position percentage s8, -100..100 (+ = on the way A->B,
 *                             - = on the way B->A; 0 when not sliding)
 *                         [9] battery % u8 (0..100)   [10] slave battery % u8 (0..100)
 *                         [11] flags u8 (PB_STATUS_FLAG_*)
 *                         [12] last PanBoxAction u8   [13] TargetLearnState u8;   n = 14
 *  0x91 VERSION           [2] firmware major  [3] firmware minor
 *                         [4] slave firmware major  [5] slave firmware minor (0.0 = no slave);
 *                         all u8; n = 6
 *  0x92 SLIDE_DETAILS     [2..5] A raw s32  [6..9] B raw s32  [10] flags u8 (bit0 A set,
 *                         bit1 B set); n = 11
 *  0xA2 RECORD_SETPOINT   same payload as SLIDE_DETAILS, sent after SET_SETPOINT
 *  0x93 TIMELAPSE_STATUS  [2..5] time set u32 (Unix epoch seconds)
 *                         [6..8] start delay u24 s   [9..11] shots taken u24
 *                         [12..14] shots planned u24  [15..17] recording duration u24 s; n = 18
 *  0x94 STOPMOTION_STATUS [2..3] fps u16 x100  [4..7] shots taken u32  [8..11] shots planned u32;
 *                         n = 12
 *  0x95 MODE360_STATUS    [2] Mode360ActionType u8  [3..6] photos taken u32
 *                         [7..10] photos planned u32; n = 11
 *  0x96 MOTOR_SPEED_INFO  [2] master is a low-speed motor u8 (0/1)  [3] slave, same; n = 4
 *  0xA1 CONFIGURATION     [2] buzzer muted u8  [3..6] deep sleep period u32 s; n = 7
 *  0xA0 ACK               [2] code of the command acknowledged; n = 3
 */
#define PB_REPLY_STATUS             0x90
#define PB_REPLY_VERSION            0x91
#define PB_REPLY_SLIDE_DETAILS      0x92
#define PB_REPLY_TIMELAPSE_STATUS   0x93
#define PB_REPLY_STOPMOTION_STATUS  0x94
#define PB_REPLY_MODE360_STATUS     0x95
#define PB_REPLY_MOTOR_SPEED_INFO   0x96
#define PB_REPLY_ACK                0xA0
#define PB_REPLY_CONFIGURATION      0xA1
#define PB_REPLY_RECORD_SETPOINT    0xA2

#define PB_STATUS_FLAG_CHARGING        0x01
#define PB_STATUS_FLAG_SLAVE_CHARGING  0x02
#define PB_STATUS_FLAG_SLAVE_SEARCH    0x04
#define PB_STATUS_FLAG_MOTOR_OVERLOAD  0x08
#define PB_STATUS_FLAG_A_SET           0x10
#define PB_STATUS_FLAG_B_SET           0x20
#define PB_SLIDE_FLAG_A_SET            0x01
#define PB_SLIDE_FLAG_B_SET            0x02

/* ---------------------------------------------------------------------------------------------
 * 4. ENUM VALUES (what the *_get natives return; the mode, state, action, learn and direction
 *    values are also the bytes on the air).
 */
/* PanBoxMode: the mode byte advertised in service data 0x0060 and reported in STATUS (0x63 = not
 * known yet, never a mode). */
#define PB_MODE_CONFIGURATION_SLAVE        0
#define PB_MODE_CONFIGURATION_NONE         1
#define PB_MODE_PAN                        2
#define PB_MODE_PAN_TILT                   3  /* MotionBox_MotionBox_Pan_Tilt */
#define PB_MODE_TILT                       4
#define PB_MODE_SKATER                     5
#define PB_MODE_SLIDERONEPRO_PAN_SLIDE     6
#define PB_MODE_SLIDE                      7
#define PB_MODE_PAN_SLIDE                  8  /* MotionBox_MotionBox_Pan_Slide */
#define PB_MODE_TURNTABLE                  9
#define PB_MODE_SLIDEMODULE_PAN_SLIDE      10
#define PB_MODE_SLIDEMODULE_TILT_SLIDE     11
#define PB_MODE_SLIDERONEPRO_TILT_SLIDE    12
#define PB_MODE_COUNT                      13

/* PanBoxState */
#define PB_STATE_IDLE                      0
#define PB_STATE_POSITIONING               1
#define PB_STATE_SLIDING                   2
#define PB_STATE_REMOTE_SLIDE              3
#define PB_STATE_TIMELAPSING               4
#define PB_STATE_TIMELAPSE_WAITING         5
#define PB_STATE_STOPMOTION_RUNNING        6
#define PB_STATE_STOPMOTION_POSITIONING    7
#define PB_STATE_MODE360_RUNNING           8
#define PB_STATE_MODE360_POSITIONING       9
#define PB_STATE_SLAVE_SEARCHING           10
#define PB_STATE_MASTER_WAITING            11
#define PB_STATE_COUNT                     12

/* PanBoxAction */
#define PB_ACTION_LOOP                     0
#define PB_ACTION_A_TO_B                   1
#define PB_ACTION_B_TO_A                   2
#define PB_ACTION_NEAR_TO_FAR              3
#define PB_ACTION_COUNT                    4

/* PanBoxDirection */
#define PB_DIRECTION_CW                    0
#define PB_DIRECTION_CCW                   1

/* Mode360ActionType */
#define PB_MODE360_MANUAL_SHOOT            0
#define PB_MODE360_AUTOMATIC_SHOOT         1

/* TargetLearnCmd */
#define PB_TARGET_LEARN_POS1               0
#define PB_TARGET_LEARN_POS2_AND_LOCK      1
#define PB_TARGET_CLEAR                    2

/* TargetLearnState */
#define PB_TARGET_STATE_NONE               0
#define PB_TARGET_STATE_STEP1              1
#define PB_TARGET_STATE_STEP2              2
#define PB_TARGET_STATE_LEARNED            3
#define PB_TARGET_STATE_COUNT              4

/* PanBoxBleResponse (app side only, never on the air) */
#define PB_RESP_TIMELAPSE_STATUS           0
#define PB_RESP_CONFIGURATION              1
#define PB_RESP_VERSION                    2
#define PB_RESP_GENERAL_STATUS             3
#define PB_RESP_RECORD_SETPOINT            4
#define PB_RESP_DEFAULT_RESPONSE           5
#define PB_RESP_STOPMOTION_STATUS          6
#define PB_RESP_MODE360_STATUS             7
#define PB_RESP_BATTERY_STATUS             8
#define PB_RESP_SLIDE_DETAILS              9
#define PB_RESP_SPEED_TEST_STATUS          10
#define PB_RESP_UNIQUE_ID                  11
#define PB_RESP_FLASH_MEM_DATA             12
#define PB_RESP_FLASH_MEM_DATA_EXP         13
#define PB_RESP_MOTOR_SPEED_INFO           14
#define PB_RESP_UNKNOWN                    15

/* ---------------------------------------------------------------------------------------------
 * 5. CALCULATIONS (done in the app; the box gets their results in the frames above)
 *
 *  Move duration (startSlide, and the move inside timelapse / stop motion):
 *      v = clamp(speed, PB_MIN_SPEED_FRACTION, 1) * PB_MAX_SPEED_RAW   (raw units per second)
 *      in, out = ease fractions clamped to 0..1, scaled down together if in + out > 1
 *      T = |B - A| / v * (1 + in + out)      (the ease parts run at half speed on average)
 *      so A == B gives T = 0.  T is one pass, idles not included.
 *  Timelapse:  D = recording duration, N = photo count given, or D / interval when the count is
 *      -1 (INTERVAL mode); clip seconds = N / fps; pre/post delays = idle at start/end;
 *      interval out = D / N (PHOTO_COUNT mode; -1 in INTERVAL mode), and with calculateInterval
 *      = 1 the shortest interval that the time warper gives.
 *      Motion-warper labels (6 inner points of 8): the fraction of A->B reached at video time
 *      i/7 of the clip, the move running from the pre delay to clip - post delay, with speed
 *      segment k = (w[k] + w[k+1]) / 2 (even speed when the warp is off).
 *      Time-warper labels (6 inner points): the recording second at which the video reaches i/7,
 *      shot rate segment k = (t[k] + t[k+1]) / 2.
 *  Stop motion: clip seconds = N / fps, pre/post = idles, labels as the timelapse motion labels.
 *  360: photos per turn = 360 / step rounded down (n for the step 360 / n that a photo count
 *      sets), tilt step = tilt angle / passes, total photos = photos per turn * passes.
 */
#define PB_MAX_SPEED_RAW        400.0f  /* raw position units per second at speed fraction 1 */
#define PB_MIN_SPEED_FRACTION   0.01f

#endif /* PANBOX_PROTOCOL_H */
