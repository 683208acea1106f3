/*
 * panbox.c - native-lib: the natives of lib/libPanBoxJNI.java that the app reaches.
 * Frames, replies, enum values and formulas are those of panbox_protocol.h.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include "panbox_protocol.h"

#define JNIFN(ret, name) JNIEXPORT ret JNICALL Java_com_lornetec_motionbox_lib_libPanBoxJNI_##name
#define UNUSED2 (void)env; (void)cls

/* ---------------------------------------------------------------------------------------------
 * Structs behind the wrapper handles (calloc'd, handle = pointer).
 */
typedef struct {
    jint state, mode, position, lastPanBoxAction, targetLearnState;
    jbyte positionPercentage;
    jfloat batteryLevel, slaveBatteryLevel;
    jshort isCharging, slaveIsCharging, isSlaveSearchActive, motorOverloadFlag, isPointA_set, isPointB_set;
} GeneralStatus;

typedef struct { jshort major, minor, majorSlave, minorSlave; } VersionData;
typedef struct { jlong startTimeEpoch, postponeTimeSec, shotCounterUntil, shotCounterTotalPlanned, howLongAreWeHereForSec; } TimelapseStatusT;
typedef struct { jfloat framesPerSecond; jlong shotCounterUntil, shotCounterTotalPlanned; } StopmotionStatusT;
typedef struct { jint actionType; jlong shotCounterUntil, shotCounterTotalPlanned; } Mode360StatusT;
typedef struct { jbyte isMasterLowSpeed, isSlaveLowSpeed; } MotorSpeedInfo;
typedef struct { jint setpointA_raw, setpointB_raw; } SlideDetailsT;
typedef struct { jbyte isBuzzerMuted; jlong deepSleepPeriod; } Settings;

#define PTR(type, h) ((type *)(intptr_t)(h))

#define STRUCT_NEW_DELETE(jname, type) \
    JNIFN(jlong, new_1##jname)(JNIEnv *env, jclass cls) { UNUSED2; return (jlong)(intptr_t)calloc(1, sizeof(type)); } \
    JNIFN(void, delete_1##jname)(JNIEnv *env, jclass cls, jlong h) { UNUSED2; free(PTR(type, h)); }

#define FIELD_GET(jtype, jname, type, field) \
    JNIFN(jtype, jname)(JNIEnv *env, jclass cls, jlong h, jobject o) { UNUSED2; (void)o; return PTR(type, h)->field; }

#define FIELD_SET(jtype, jname, type, field) \
    JNIFN(void, jname)(JNIEnv *env, jclass cls, jlong h, jobject o, jtype v) { UNUSED2; (void)o; PTR(type, h)->field = v; }

#define ENUM_GET(jname, value) \
    JNIFN(jint, jname)(JNIEnv *env, jclass cls) { UNUSED2; return value; }

/* ---------------------------------------------------------------------------------------------
 * Byte helpers.
 */
static void wr16(uint8_t *p, uint32_t v) { p[0] = (uint8_t)(v >> 8); p[1] = (uint8_t)v; }
static void wr32(uint8_t *p, uint32_t v) { wr16(p, v >> 16); wr16(p + 2, v); }
static uint32_t rd16(const uint8_t *p) { return ((uint32_t)p[0] << 8) | p[1]; }
static uint32_t rd24(const uint8_t *p) { return ((uint32_t)p[0] << 16) | rd16(p + 1); }
static uint32_t rd32(const uint8_t *p) { return ((uint32_t)p[0] << 24) | rd24(p + 1); }

static float clampf(float v, float lo, float hi) { return v < lo ? lo : (v > hi ? hi : v); }
/* value * scale, rounded, clamped to 0..65535 (NaN gives 0) */
static uint32_t u16_scaled(float v, float scale) { return (uint32_t)(clampf(v * scale, 0.0f, 65535.0f) + 0.5f); }
static uint32_t u32_of(double v) { return v > 0 ? (v < 4294967295.0 ? (uint32_t)(v + 0.5) : 0xFFFFFFFFu) : 0; }

static uint16_t checksum(const uint8_t *p, int n)
{
    uint32_t sum = 0;
    for (int i = 0; i < n; i++)
        sum += p[i];
    return (uint16_t)sum;
}

/* Appends the checksum to buf[0..n-1] (buf[0] must be n) and writes the frame and its length. */
static jint put_frame(JNIEnv *env, jshortArray frame, jshortArray len, uint8_t *buf, int n)
{
    jshort out[PB_FRAME_MAX];
    jshort total;
    if (frame == NULL || len == NULL || (*env)->GetArrayLength(env, len) < 1)
        return -1;
    wr16(buf + n, checksum(buf, n));
    total = (jshort)(n + PB_CHECKSUM_LEN);
    if ((*env)->GetArrayLength(env, frame) < total)
        total = 0;
    for (int i = 0; i < total; i++)
        out[i] = buf[i];
    (*env)->SetShortArrayRegion(env, frame, 0, total, out);
    (*env)->SetShortArrayRegion(env, len, 0, 1, &total);
    return total;
}

static jint simple_frame(JNIEnv *env, jshortArray frame, jshortArray len, int code, const uint8_t *payload, int count)
{
    uint8_t buf[PB_FRAME_MAX];
    buf[0] = (uint8_t)(2 + count);
    buf[1] = (uint8_t)code;
    for (int i = 0; i < count; i++)
        buf[2 + i] = payload[i];
    return put_frame(env, frame, len, buf, 2 + count);
}

/* Copies a reply (sign-extended shorts) into bytes; returns its length. */
static int read_reply(JNIEnv *env, jshortArray in, uint8_t *buf)
{
    jshort tmp[PB_FRAME_MAX];
    int n;
    if (in == NULL)
        return 0;
    n = (*env)->GetArrayLength(env, in);
    if (n > PB_FRAME_MAX)
        n = PB_FRAME_MAX;
    (*env)->GetShortArrayRegion(env, in, 0, n, tmp);
    for (int i = 0; i < n; i++)
        buf[i] = (uint8_t)(tmp[i] & 0xFF);
    return n;
}

/* Reads a reply for a parser: 0 when it holds the payload of `code` (or of `code2`), else -1. */
static int parse_reply(JNIEnv *env, jshortArray in, jlong h, uint8_t *buf, int code, int code2, int n)
{
    int len = read_reply(env, in, buf);
    if (h == 0 || len < n || buf[0] < n || (buf[1] != code && buf[1] != code2))
        return -1;
    return 0;
}

static void set_float(JNIEnv *env, jfloatArray a, int i, float v)
{
    if (a != NULL && (*env)->GetArrayLength(env, a) > i)
        (*env)->SetFloatArrayRegion(env, a, i, 1, &v);
}

/* ---------------------------------------------------------------------------------------------
 * Enum constants (panbox_protocol.h section 4).
 */
ENUM_GET(PanBoxBleResponse_1TimelapseStatus_1get, PB_RESP_TIMELAPSE_STATUS)
ENUM_GET(PanBoxBleResponse_1Configuration_1get, PB_RESP_CONFIGURATION)
ENUM_GET(PanBoxBleResponse_1Version_1get, PB_RESP_VERSION)
ENUM_GET(PanBoxBleResponse_1GeneralStatus_1get, PB_RESP_GENERAL_STATUS)
ENUM_GET(PanBoxBleResponse_1RecordSetpoint_1get, PB_RESP_RECORD_SETPOINT)
ENUM_GET(PanBoxBleResponse_1DefaultResponse_1get, PB_RESP_DEFAULT_RESPONSE)
ENUM_GET(PanBoxBleResponse_1StopmotionStatus_1get, PB_RESP_STOPMOTION_STATUS)
ENUM_GET(PanBoxBleResponse_1Mode360Status_1get, PB_RESP_MODE360_STATUS)
ENUM_GET(PanBoxBleResponse_1BatteryStatus_1get, PB_RESP_BATTERY_STATUS)
ENUM_GET(PanBoxBleResponse_1SlideDetails_1get, PB_RESP_SLIDE_DETAILS)
ENUM_GET(PanBoxBleResponse_1SpeedTestStatus_1get, PB_RESP_SPEED_TEST_STATUS)
ENUM_GET(PanBoxBleResponse_1UniqueId_1get, PB_RESP_UNIQUE_ID)
ENUM_GET(PanBoxBleResponse_1FlashMemData_1get, PB_RESP_FLASH_MEM_DATA)
ENUM_GET(PanBoxBleResponse_1FlashMemData_1Exp_1get, PB_RESP_FLASH_MEM_DATA_EXP)
ENUM_GET(PanBoxBleResponse_1MotorSpeedInfo_1get, PB_RESP_MOTOR_SPEED_INFO)
ENUM_GET(PanBoxBleResponse_1Unknown_1get, PB_RESP_UNKNOWN)

ENUM_GET(PanBoxMode_1ConfigurationNone_1get, PB_MODE_CONFIGURATION_NONE)
ENUM_GET(PanBoxMode_1ConfigurationSlave_1get, PB_MODE_CONFIGURATION_SLAVE)
ENUM_GET(PanBoxMode_1MotionBox_1MotionBox_1Pan_1Slide_1get, PB_MODE_PAN_SLIDE)
ENUM_GET(PanBoxMode_1MotionBox_1MotionBox_1Pan_1Tilt_1get, PB_MODE_PAN_TILT)
ENUM_GET(PanBoxMode_1MotionBox_1Pan_1get, PB_MODE_PAN)
ENUM_GET(PanBoxMode_1MotionBox_1Tilt_1get, PB_MODE_TILT)
ENUM_GET(PanBoxMode_1MotionBox_1Turntable_1get, PB_MODE_TURNTABLE)
ENUM_GET(PanBoxMode_1MotionBox_1Skater_1get, PB_MODE_SKATER)
ENUM_GET(PanBoxMode_1MotionBox_1Slide_1get, PB_MODE_SLIDE)
ENUM_GET(PanBoxMode_1MotionBox_1SliderONEPro_1Pan_1Slide_1get, PB_MODE_SLIDERONEPRO_PAN_SLIDE)
ENUM_GET(PanBoxMode_1MotionBox_1SliderONEPro_1Tilt_1Slide_1get, PB_MODE_SLIDERONEPRO_TILT_SLIDE)
ENUM_GET(PanBoxMode_1MotionBox_1SlideModule_1Pan_1Slide_1get, PB_MODE_SLIDEMODULE_PAN_SLIDE)
ENUM_GET(PanBoxMode_1MotionBox_1SlideModule_1Tilt_1Slide_1get, PB_MODE_SLIDEMODULE_TILT_SLIDE)

ENUM_GET(PanBoxState_1Idle_1get, PB_STATE_IDLE)
ENUM_GET(PanBoxState_1Positioning_1get, PB_STATE_POSITIONING)
ENUM_GET(PanBoxState_1Sliding_1get, PB_STATE_SLIDING)
ENUM_GET(PanBoxState_1TimelapseWaiting_1get, PB_STATE_TIMELAPSE_WAITING)
ENUM_GET(PanBoxState_1Timelapsing_1get, PB_STATE_TIMELAPSING)
ENUM_GET(PanBoxState_1MasterWaiting_1get, PB_STATE_MASTER_WAITING)
ENUM_GET(PanBoxState_1SlaveSearching_1get, PB_STATE_SLAVE_SEARCHING)
ENUM_GET(PanBoxState_1Mode360Positioning_1get, PB_STATE_MODE360_POSITIONING)
ENUM_GET(PanBoxState_1Mode360Running_1get, PB_STATE_MODE360_RUNNING)
ENUM_GET(PanBoxState_1StopmotionPositioning_1get, PB_STATE_STOPMOTION_POSITIONING)
ENUM_GET(PanBoxState_1StopmotionRunning_1get, PB_STATE_STOPMOTION_RUNNING)
ENUM_GET(PanBoxState_1RemoteSlide_1get, PB_STATE_REMOTE_SLIDE)

ENUM_GET(PanBoxAction_1A_1to_1B_1get, PB_ACTION_A_TO_B)
ENUM_GET(PanBoxAction_1B_1to_1A_1get, PB_ACTION_B_TO_A)
ENUM_GET(PanBoxAction_1Loop_1get, PB_ACTION_LOOP)
ENUM_GET(PanBoxAction_1Near_1to_1Far_1get, PB_ACTION_NEAR_TO_FAR)

ENUM_GET(PanBoxDirection_1CW_1get, PB_DIRECTION_CW)
ENUM_GET(PanBoxDirection_1CCW_1get, PB_DIRECTION_CCW)

ENUM_GET(Mode360ActionType_1ManualShoot_1get, PB_MODE360_MANUAL_SHOOT)
ENUM_GET(Mode360ActionType_1AutomaticShoot_1get, PB_MODE360_AUTOMATIC_SHOOT)

ENUM_GET(TargetLearnCmd_1LearnPos1_1get, PB_TARGET_LEARN_POS1)
ENUM_GET(TargetLearnCmd_1LearnPos2_1And_1TryToLock_1get, PB_TARGET_LEARN_POS2_AND_LOCK)
ENUM_GET(TargetLearnCmd_1ClearTarget_1get, PB_TARGET_CLEAR)

ENUM_GET(TargetLearnState_1TargetLearning_1None_1get, PB_TARGET_STATE_NONE)
ENUM_GET(TargetLearnState_1TargetLearning_1Step1_1get, PB_TARGET_STATE_STEP1)
ENUM_GET(TargetLearnState_1TargetLearning_1Step2_1get, PB_TARGET_STATE_STEP2)
ENUM_GET(TargetLearnState_1TargetLearning_1Learned_1get, PB_TARGET_STATE_LEARNED)

/* ---------------------------------------------------------------------------------------------
 * Structs: new/delete and the accessors reached.
 */
STRUCT_NEW_DELETE(PanBoxGeneralStatus, GeneralStatus)
FIELD_GET(jint, PanBoxGeneralStatus_1state_1get, GeneralStatus, state)
FIELD_GET(jint, PanBoxGeneralStatus_1mode_1get, GeneralStatus, mode)
FIELD_GET(jint, PanBoxGeneralStatus_1position_1get, GeneralStatus, position)
FIELD_GET(jbyte, PanBoxGeneralStatus_1positionPercentage_1get, GeneralStatus, positionPercentage)
FIELD_GET(jfloat, PanBoxGeneralStatus_1batteryLevel_1get, GeneralStatus, batteryLevel)
FIELD_GET(jfloat, PanBoxGeneralStatus_1slaveBatteryLevel_1get, GeneralStatus, slaveBatteryLevel)
FIELD_GET(jshort, PanBoxGeneralStatus_1isCharging_1get, GeneralStatus, isCharging)
FIELD_GET(jshort, PanBoxGeneralStatus_1slaveIsCharging_1get, GeneralStatus, slaveIsCharging)
FIELD_GET(jshort, PanBoxGeneralStatus_1isSlaveSearchActive_1get, GeneralStatus, isSlaveSearchActive)
FIELD_GET(jshort, PanBoxGeneralStatus_1motorOverloadFlag_1get, GeneralStatus, motorOverloadFlag)
FIELD_GET(jshort, PanBoxGeneralStatus_1isPointA_1set_1get, GeneralStatus, isPointA_set)
FIELD_GET(jshort, PanBoxGeneralStatus_1isPointB_1set_1get, GeneralStatus, isPointB_set)
FIELD_SET(jshort, PanBoxGeneralStatus_1isPointA_1set_1set, GeneralStatus, isPointA_set)
FIELD_SET(jshort, PanBoxGeneralStatus_1isPointB_1set_1set, GeneralStatus, isPointB_set)
FIELD_GET(jint, PanBoxGeneralStatus_1lastPanBoxAction_1get, GeneralStatus, lastPanBoxAction)
FIELD_GET(jint, PanBoxGeneralStatus_1targetLearnState_1get, GeneralStatus, targetLearnState)

STRUCT_NEW_DELETE(PanBoxVersionData, VersionData)
FIELD_GET(jshort, PanBoxVersionData_1firmwareVersionMajor_1get, VersionData, major)
FIELD_GET(jshort, PanBoxVersionData_1firmwareVersionMinor_1get, VersionData, minor)
FIELD_GET(jshort, PanBoxVersionData_1firmwareVersionMajor_1slave_1get, VersionData, majorSlave)
FIELD_GET(jshort, PanBoxVersionData_1firmwareVersionMinor_1slave_1get, VersionData, minorSlave)

STRUCT_NEW_DELETE(TimelapseStatus, TimelapseStatusT)
FIELD_GET(jlong, TimelapseStatus_1startTimeEpoch_1get, TimelapseStatusT, startTimeEpoch)
FIELD_GET(jlong, TimelapseStatus_1postponeTimeSec_1get, TimelapseStatusT, postponeTimeSec)
FIELD_GET(jlong, TimelapseStatus_1shotCounterUntil_1get, TimelapseStatusT, shotCounterUntil)
FIELD_GET(jlong, TimelapseStatus_1shotCounterTotalPlanned_1get, TimelapseStatusT, shotCounterTotalPlanned)
FIELD_GET(jlong, TimelapseStatus_1howLongAreWeHereForSec_1get, TimelapseStatusT, howLongAreWeHereForSec)

STRUCT_NEW_DELETE(StopmotionStatus, StopmotionStatusT)
FIELD_GET(jfloat, StopmotionStatus_1framesPerSecond_1get, StopmotionStatusT, framesPerSecond)
FIELD_GET(jlong, StopmotionStatus_1shotCounterUntil_1get, StopmotionStatusT, shotCounterUntil)
FIELD_GET(jlong, StopmotionStatus_1shotCounterTotalPlanned_1get, StopmotionStatusT, shotCounterTotalPlanned)

STRUCT_NEW_DELETE(Mode360Status, Mode360StatusT)
FIELD_GET(jint, Mode360Status_1actionType_1get, Mode360StatusT, actionType)
FIELD_GET(jlong, Mode360Status_1shotCounterUntil_1get, Mode360StatusT, shotCounterUntil)
FIELD_GET(jlong, Mode360Status_1shotCounterTotalPlanned_1get, Mode360StatusT, shotCounterTotalPlanned)

STRUCT_NEW_DELETE(PanBoxMotorSpeedInfo, MotorSpeedInfo)
FIELD_GET(jbyte, PanBoxMotorSpeedInfo_1isMasterLowSpeed_1get, MotorSpeedInfo, isMasterLowSpeed)
FIELD_GET(jbyte, PanBoxMotorSpeedInfo_1isSlaveLowSpeed_1get, MotorSpeedInfo, isSlaveLowSpeed)

STRUCT_NEW_DELETE(SlideDetails, SlideDetailsT)
FIELD_GET(jint, SlideDetails_1setpointA_1raw_1get, SlideDetailsT, setpointA_raw)
FIELD_GET(jint, SlideDetails_1setpointB_1raw_1get, SlideDetailsT, setpointB_raw)

STRUCT_NEW_DELETE(PanBoxSettings, Settings)
FIELD_SET(jbyte, PanBoxSettings_1isBuzzerMuted_1set, Settings, isBuzzerMuted)
FIELD_SET(jlong, PanBoxSettings_1deepSleepPeriod_1set, Settings, deepSleepPeriod)

/* ---------------------------------------------------------------------------------------------
 * Checksum and reply type.
 */
JNIFN(jint, libPanBox_1appendChecksum)(JNIEnv *env, jclass cls, jshortArray buf, jshort n)
{
    jshort tmp[PB_FRAME_MAX];
    uint16_t sum;
    (void)cls;
    if (buf == NULL || n < 0 || n + PB_CHECKSUM_LEN > (*env)->GetArrayLength(env, buf) || n + PB_CHECKSUM_LEN > PB_FRAME_MAX)
        return -1;
    (*env)->GetShortArrayRegion(env, buf, 0, n, tmp);
    sum = 0;
    for (int i = 0; i < n; i++)
        sum = (uint16_t)(sum + (tmp[i] & 0xFF));
    tmp[n] = (jshort)(sum >> 8);
    tmp[n + 1] = (jshort)(sum & 0xFF);
    (*env)->SetShortArrayRegion(env, buf, n, PB_CHECKSUM_LEN, tmp + n);
    return n + PB_CHECKSUM_LEN;
}

JNIFN(jint, libPanBox_1controlChecksum)(JNIEnv *env, jclass cls, jshortArray in, jshort count)
{
    uint8_t buf[PB_FRAME_MAX];
    int len = read_reply(env, in, buf), n;
    (void)cls;
    if (count < len)
        len = count;
    if (len < 1)
        return 1;
    if (buf[0] == PB_BOOT_REPLY_RESET || buf[0] == PB_BOOT_REPLY_ACK || buf[0] == PB_BOOT_REPLY_ERASE || buf[0] == PB_BOOT_REPLY_DATA)
        return 0;
    n = buf[0];
    if (n < 2 || n + PB_CHECKSUM_LEN > len)
        return 1;
    return rd16(buf + n) == checksum(buf, n) ? 0 : 1;
}

JNIFN(jint, libPanBox_1getResponseType)(JNIEnv *env, jclass cls, jshortArray in)
{
    uint8_t buf[PB_FRAME_MAX];
    int len = read_reply(env, in, buf);
    (void)cls;
    if (len < 1)
        return PB_RESP_UNKNOWN;
    if (buf[0] == PB_BOOT_REPLY_RESET || buf[0] == PB_BOOT_REPLY_ACK || buf[0] == PB_BOOT_REPLY_ERASE || buf[0] == PB_BOOT_REPLY_DATA)
        return PB_RESP_DEFAULT_RESPONSE;
    if (len < 2)
        return PB_RESP_UNKNOWN;
    switch (buf[1]) {
    case PB_REPLY_STATUS: return PB_RESP_GENERAL_STATUS;
    case PB_REPLY_VERSION: return PB_RESP_VERSION;
    case PB_REPLY_SLIDE_DETAILS: return PB_RESP_SLIDE_DETAILS;
    case PB_REPLY_RECORD_SETPOINT: return PB_RESP_RECORD_SETPOINT;
    case PB_REPLY_TIMELAPSE_STATUS: return PB_RESP_TIMELAPSE_STATUS;
    case PB_REPLY_STOPMOTION_STATUS: return PB_RESP_STOPMOTION_STATUS;
    case PB_REPLY_MODE360_STATUS: return PB_RESP_MODE360_STATUS;
    case PB_REPLY_MOTOR_SPEED_INFO: return PB_RESP_MOTOR_SPEED_INFO;
    case PB_REPLY_CONFIGURATION: return PB_RESP_CONFIGURATION;
    case PB_REPLY_ACK: return PB_RESP_DEFAULT_RESPONSE;
    default: return PB_RESP_UNKNOWN;
    }
}

/* ---------------------------------------------------------------------------------------------
 * Parsers (panbox_protocol.h section 3).  A reply of another kind leaves the struct as it was.
 */
JNIFN(void, libPanBox_1parseGeneralStatus)(JNIEnv *env, jclass cls, jshortArray in, jlong h, jobject o)
{
    uint8_t b[PB_FRAME_MAX];
    GeneralStatus *s = PTR(GeneralStatus, h);
    (void)cls; (void)o;
    if (parse_reply(env, in, h, b, PB_REPLY_STATUS, PB_REPLY_STATUS, 14) != 0)
        return;
    if (b[2] < PB_STATE_COUNT)
        s->state = b[2];
    if (b[3] < PB_MODE_COUNT)
        s->mode = b[3];
    s->position = (jint)rd32(b + 4);
    s->positionPercentage = (jbyte)b[8];
    s->batteryLevel = b[9] / 100.0f;
    s->slaveBatteryLevel = b[10] / 100.0f;
    s->isCharging = (b[11] & PB_STATUS_FLAG_CHARGING) != 0;
    s->slaveIsCharging = (b[11] & PB_STATUS_FLAG_SLAVE_CHARGING) != 0;
    s->isSlaveSearchActive = (b[11] & PB_STATUS_FLAG_SLAVE_SEARCH) != 0;
    s->motorOverloadFlag = (b[11] & PB_STATUS_FLAG_MOTOR_OVERLOAD) != 0;
    s->isPointA_set = (b[11] & PB_STATUS_FLAG_A_SET) != 0;
    s->isPointB_set = (b[11] & PB_STATUS_FLAG_B_SET) != 0;
    if (b[12] < PB_ACTION_COUNT)
        s->lastPanBoxAction = b[12];
    if (b[13] < PB_TARGET_STATE_COUNT)
        s->targetLearnState = b[13];
}

JNIFN(jint, libPanBox_1parseVersionInfo)(JNIEnv *env, jclass cls, jshortArray in, jlong h, jobject o)
{
    uint8_t b[PB_FRAME_MAX];
    VersionData *v = PTR(VersionData, h);
    (void)cls; (void)o;
    if (parse_reply(env, in, h, b, PB_REPLY_VERSION, PB_REPLY_VERSION, 6) != 0)
        return -1;
    v->major = b[2];
    v->minor = b[3];
    v->majorSlave = b[4];
    v->minorSlave = b[5];
    return 0;
}

JNIFN(void, libPanBox_1parseSlideDetails)(JNIEnv *env, jclass cls, jshortArray in, jlong h, jobject o, jlong hStatus, jobject oStatus)
{
    uint8_t b[PB_FRAME_MAX];
    (void)cls; (void)o; (void)oStatus;
    if (parse_reply(env, in, h, b, PB_REPLY_SLIDE_DETAILS, PB_REPLY_RECORD_SETPOINT, 11) != 0)
        return;
    PTR(SlideDetailsT, h)->setpointA_raw = (jint)rd32(b + 2);
    PTR(SlideDetailsT, h)->setpointB_raw = (jint)rd32(b + 6);
    if (hStatus != 0) {
        PTR(GeneralStatus, hStatus)->isPointA_set = (b[10] & PB_SLIDE_FLAG_A_SET) != 0;
        PTR(GeneralStatus, hStatus)->isPointB_set = (b[10] & PB_SLIDE_FLAG_B_SET) != 0;
    }
}

JNIFN(jint, libPanBox_1parseTimelapseStatus)(JNIEnv *env, jclass cls, jshortArray in, jlong h, jobject o)
{
    uint8_t b[PB_FRAME_MAX];
    TimelapseStatusT *t = PTR(TimelapseStatusT, h);
    (void)cls; (void)o;
    if (parse_reply(env, in, h, b, PB_REPLY_TIMELAPSE_STATUS, PB_REPLY_TIMELAPSE_STATUS, 18) != 0)
        return -1;
    t->startTimeEpoch = rd32(b + 2);
    t->postponeTimeSec = rd24(b + 6);
    t->shotCounterUntil = rd24(b + 9);
    t->shotCounterTotalPlanned = rd24(b + 12);
    t->howLongAreWeHereForSec = rd24(b + 15);
    return 0;
}

JNIFN(jint, libPanBox_1parseStopmotionStatus)(JNIEnv *env, jclass cls, jshortArray in, jlong h, jobject o)
{
    uint8_t b[PB_FRAME_MAX];
    StopmotionStatusT *s = PTR(StopmotionStatusT, h);
    (void)cls; (void)o;
    if (parse_reply(env, in, h, b, PB_REPLY_STOPMOTION_STATUS, PB_REPLY_STOPMOTION_STATUS, 12) != 0)
        return -1;
    s->framesPerSecond = rd16(b + 2) / 100.0f;
    s->shotCounterUntil = rd32(b + 4);
    s->shotCounterTotalPlanned = rd32(b + 8);
    return 0;
}

JNIFN(jint, libPanBox_1parseMode360Status)(JNIEnv *env, jclass cls, jshortArray in, jlong h, jobject o)
{
    uint8_t b[PB_FRAME_MAX];
    Mode360StatusT *s = PTR(Mode360StatusT, h);
    (void)cls; (void)o;
    if (parse_reply(env, in, h, b, PB_REPLY_MODE360_STATUS, PB_REPLY_MODE360_STATUS, 11) != 0)
        return -1;
    if (b[2] == PB_MODE360_MANUAL_SHOOT || b[2] == PB_MODE360_AUTOMATIC_SHOOT)
        s->actionType = b[2];
    s->shotCounterUntil = rd32(b + 3);
    s->shotCounterTotalPlanned = rd32(b + 7);
    return 0;
}

JNIFN(void, libPanBox_1parseMotorSpeedInfo)(JNIEnv *env, jclass cls, jshortArray in, jlong h, jobject o)
{
    uint8_t b[PB_FRAME_MAX];
    (void)cls; (void)o;
    if (parse_reply(env, in, h, b, PB_REPLY_MOTOR_SPEED_INFO, PB_REPLY_MOTOR_SPEED_INFO, 4) != 0)
        return;
    PTR(MotorSpeedInfo, h)->isMasterLowSpeed = b[2] != 0;
    PTR(MotorSpeedInfo, h)->isSlaveLowSpeed = b[3] != 0;
}

JNIFN(jint, libPanBox_1parseSettings)(JNIEnv *env, jclass cls, jshortArray in, jlong h, jobject o)
{
    uint8_t b[PB_FRAME_MAX];
    (void)cls; (void)o;
    if (parse_reply(env, in, h, b, PB_REPLY_CONFIGURATION, PB_REPLY_CONFIGURATION, 7) != 0)
        return -1;
    PTR(Settings, h)->isBuzzerMuted = b[2] != 0;
    PTR(Settings, h)->deepSleepPeriod = rd32(b + 3);
    return 0;
}

/* ---------------------------------------------------------------------------------------------
 * Plain command builders (panbox_protocol.h section 2).
 */
#define NO_PAYLOAD_BUILDER(ret, jname, code) \
    JNIFN(ret, jname)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l) \
    { (void)cls; return simple_frame(env, f, l, code, NULL, 0); }

NO_PAYLOAD_BUILDER(jint, libPanBox_1getTimelapseStatus, PB_CMD_GET_TIMELAPSE_STATUS)
NO_PAYLOAD_BUILDER(jint, libPanBox_1getStopmotionStatus, PB_CMD_GET_STOPMOTION_STATUS)
NO_PAYLOAD_BUILDER(jint, libPanBox_1getMode360Status, PB_CMD_GET_MODE360_STATUS)
NO_PAYLOAD_BUILDER(jint, libPanBox_1getVersionInfo, PB_CMD_GET_VERSION)
NO_PAYLOAD_BUILDER(jint, libPanBox_1getMotorSpeedInfo, PB_CMD_GET_MOTOR_SPEED_INFO)
NO_PAYLOAD_BUILDER(jint, libPanBox_1stopAction, PB_CMD_STOP_ACTION)
NO_PAYLOAD_BUILDER(jint, libPanBox_1takeIntoFlightMode, PB_CMD_FLIGHT_MODE)
NO_PAYLOAD_BUILDER(jint, libPanBox_1stopmotionShoot, PB_CMD_STOPMOTION_SHOOT)
NO_PAYLOAD_BUILDER(jint, libPanBox_1stopmotionShootAndMove, PB_CMD_STOPMOTION_SHOOT_AND_MOVE)
NO_PAYLOAD_BUILDER(jint, libPanBox_1mode360ManualShoot, PB_CMD_MODE360_MANUAL_SHOOT)

JNIFN(void, libPanBox_1getGeneralStatus)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l)
{
    (void)cls;
    simple_frame(env, f, l, PB_CMD_GET_STATUS, NULL, 0);
}

JNIFN(void, libPanBox_1getSlideDetails)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l)
{
    (void)cls;
    simple_frame(env, f, l, PB_CMD_GET_SLIDE_DETAILS, NULL, 0);
}

static jint byte_command(JNIEnv *env, jshortArray f, jshortArray l, int code, int value)
{
    uint8_t p = (uint8_t)value;
    return simple_frame(env, f, l, code, &p, 1);
}

JNIFN(jint, libPanBox_1setSetpoint)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l, jshort idx)
{
    (void)cls;
    return byte_command(env, f, l, PB_CMD_SET_SETPOINT, idx);
}

JNIFN(jint, libPanBox_1gotoLocation)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l, jshort idx)
{
    (void)cls;
    return byte_command(env, f, l, PB_CMD_GOTO_LOCATION, idx);
}

JNIFN(jint, libPanBox_1selectMode)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l, jint mode)
{
    (void)cls;
    return byte_command(env, f, l, PB_CMD_SELECT_MODE, mode);
}

JNIFN(jint, libPanBox_1targetLearn)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l, jint cmd)
{
    (void)cls;
    return byte_command(env, f, l, PB_CMD_TARGET_LEARN, cmd);
}

static jint turn(JNIEnv *env, jshortArray f, jshortArray l, int axis, int direction)
{
    uint8_t p[2];
    p[0] = (uint8_t)axis;
    p[1] = (uint8_t)(int8_t)direction;
    return simple_frame(env, f, l, PB_CMD_TURN, p, 2);
}

#define TURN_BUILDER(jname, axis, direction) \
    JNIFN(jint, jname)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l) \
    { (void)cls; return turn(env, f, l, axis, direction); }

TURN_BUILDER(libPanBox_1turnCW, PB_AXIS_PAN, 1)
TURN_BUILDER(libPanBox_1turnCCW, PB_AXIS_PAN, -1)
TURN_BUILDER(libPanBox_1turnStop, PB_AXIS_PAN, 0)
TURN_BUILDER(libPanBox_1turnUp, PB_AXIS_TILT, 1)
TURN_BUILDER(libPanBox_1turnDown, PB_AXIS_TILT, -1)
TURN_BUILDER(libPanBox_1tiltTurnStop, PB_AXIS_TILT, 0)

static jint remote_slide(JNIEnv *env, jshortArray f, jshortArray l, int mask, float pan, float tilt, float slave)
{
    uint8_t p[7];
    float v[3];
    v[0] = pan;
    v[1] = tilt;
    v[2] = slave;
    p[0] = (uint8_t)mask;
    for (int i = 0; i < 3; i++) {
        float s = (mask & (1 << i)) && v[i] == v[i] ? clampf(v[i], -1.0f, 1.0f) : 0.0f;
        wr16(p + 1 + 2 * i, (uint32_t)(int32_t)lroundf(s * 1000.0f));
    }
    return simple_frame(env, f, l, PB_CMD_REMOTE_SLIDE, p, 7);
}

JNIFN(jint, libPanBox_1remoteSlide_1pan_1update)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l, jfloat x)
{
    (void)cls;
    return remote_slide(env, f, l, PB_REMOTE_MASK_PAN, x, 0, 0);
}

JNIFN(jint, libPanBox_1remoteSlide_1tilt_1update)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l, jfloat y)
{
    (void)cls;
    return remote_slide(env, f, l, PB_REMOTE_MASK_TILT, 0, y, 0);
}

JNIFN(jint, libPanBox_1remoteSlide_1panTilt_1update)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l, jfloat x, jfloat y)
{
    (void)cls;
    return remote_slide(env, f, l, PB_REMOTE_MASK_PAN | PB_REMOTE_MASK_TILT, x, y, 0);
}

JNIFN(jint, libPanBox_1slaveRemoteSlide_1update)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l, jfloat x)
{
    (void)cls;
    return remote_slide(env, f, l, PB_REMOTE_MASK_SLAVE, 0, 0, x);
}

JNIFN(jint, libPanBox_1writeSettings)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l, jlong h, jobject o)
{
    uint8_t p[5] = {0, 0, 0, 0, 0};
    (void)cls; (void)o;
    if (h != 0) {
        p[0] = PTR(Settings, h)->isBuzzerMuted != 0;
        wr32(p + 1, (uint32_t)PTR(Settings, h)->deepSleepPeriod);
    }
    return simple_frame(env, f, l, PB_CMD_WRITE_SETTINGS, p, 5);
}

/* ---------------------------------------------------------------------------------------------
 * Calculations (panbox_protocol.h section 5) and the run frames.
 */

/* One pass from a to b, in seconds, idles not included. */
static float move_seconds(jint a, jint b, float speed, float in, float out)
{
    double distance = fabs((double)b - (double)a);
    float v, sum;
    if (!(speed == speed))
        speed = 0;
    v = clampf(speed, PB_MIN_SPEED_FRACTION, 1.0f) * PB_MAX_SPEED_RAW;
    in = in == in ? clampf(in, 0, 1) : 0;
    out = out == out ? clampf(out, 0, 1) : 0;
    sum = in + out;
    if (sum > 1) {
        in /= sum;
        out /= sum;
    }
    return (float)(distance / v * (1.0 + in + out));
}

/* Writes the slide block into buf[2..20]. */
static void slide_block(uint8_t *buf, jint a, jint b, float speed, float in, float out, float idleStart, float idleEnd, jint action)
{
    wr32(buf + 2, (uint32_t)a);
    wr32(buf + 6, (uint32_t)b);
    wr16(buf + 10, u16_scaled(speed, 1000));
    wr16(buf + 12, u16_scaled(in, 1000));
    wr16(buf + 14, u16_scaled(out, 1000));
    wr16(buf + 16, u16_scaled(idleStart, 10));
    wr16(buf + 18, u16_scaled(idleEnd, 10));
    buf[20] = (uint8_t)action;
}

static jint start_slide(JNIEnv *env, jshortArray f, jshortArray l, int code, jint a, jint b, jfloat speed, jfloat in, jfloat out,
                        jfloat idleStart, jfloat idleEnd, jint action, jfloatArray duration)
{
    uint8_t buf[PB_FRAME_MAX];
    float seconds = move_seconds(a, b, speed, in, out);
    set_float(env, duration, 0, seconds);
    buf[0] = 25;
    buf[1] = (uint8_t)code;
    slide_block(buf, a, b, speed, in, out, idleStart, idleEnd, action);
    wr32(buf + PB_SLIDE_BLOCK_END, u32_of(seconds * 1000.0));
    return put_frame(env, f, l, buf, 25);
}

JNIFN(jint, libPanBox_1startSlide)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l, jint a, jint b, jfloat speed,
                                   jfloat in, jfloat out, jfloat idleStart, jfloat idleEnd, jint action, jfloatArray duration)
{
    (void)cls;
    return start_slide(env, f, l, PB_CMD_START_SLIDE, a, b, speed, in, out, idleStart, idleEnd, action, duration);
}

JNIFN(jint, libPanBox_1startSlide_1withSlave)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l, jint a, jint b, jfloat speed,
                                              jfloat in, jfloat out, jfloat idleStart, jfloat idleEnd, jint action, jfloatArray duration)
{
    (void)cls;
    return start_slide(env, f, l, PB_CMD_START_SLIDE_WITH_SLAVE, a, b, speed, in, out, idleStart, idleEnd, action, duration);
}

/* A warper: 8 point values (missing ones 0.5, each at least 0.05), 7 segment weights and their
 * running sums. */
typedef struct {
    float point[PB_WARPER_POINTS];
    float segment[PB_WARPER_POINTS - 1];
    float cumulative[PB_WARPER_POINTS]; /* cumulative[k] = share of the segments before k, 0..1 */
} Warper;

static void read_warper(JNIEnv *env, jfloatArray values, jint count, Warper *w)
{
    float total = 0;
    int n = 0;
    if (values != NULL) {
        n = (*env)->GetArrayLength(env, values);
        if (count < n)
            n = count;
        if (n > PB_WARPER_POINTS)
            n = PB_WARPER_POINTS;
        if (n > 0)
            (*env)->GetFloatArrayRegion(env, values, 0, n, w->point);
    }
    for (int i = 0; i < PB_WARPER_POINTS; i++)
        w->point[i] = i < n && w->point[i] == w->point[i] ? clampf(w->point[i], 0.05f, 1.0f) : 0.5f;
    for (int k = 0; k < PB_WARPER_POINTS - 1; k++) {
        w->segment[k] = (w->point[k] + w->point[k + 1]) / 2;
        total += w->segment[k];
    }
    w->cumulative[0] = 0;
    for (int k = 0; k < PB_WARPER_POINTS - 1; k++) {
        w->segment[k] /= total;
        w->cumulative[k + 1] = w->cumulative[k] + w->segment[k];
    }
}

/* Share of the whole reached at fraction u (0..1) of the axis the warper spans. */
static float warper_share_at(const Warper *w, float u)
{
    float x = clampf(u, 0, 1) * (PB_WARPER_POINTS - 1);
    int k = (int)x;
    if (k > PB_WARPER_POINTS - 2)
        k = PB_WARPER_POINTS - 2;
    return clampf(w->cumulative[k] + w->segment[k] * (x - k), 0, 1);
}

/* Inverse: fraction of the axis at which the share reaches s (0..1). */
static float warper_fraction_for(const Warper *w, float s)
{
    int k = 0;
    s = clampf(s, 0, 1);
    while (k < PB_WARPER_POINTS - 2 && w->cumulative[k + 1] < s)
        k++;
    return clampf((k + (s - w->cumulative[k]) / w->segment[k]) / (PB_WARPER_POINTS - 1), 0, 1);
}

static float max_segment(const Warper *w)
{
    float m = 0;
    for (int k = 0; k < PB_WARPER_POINTS - 1; k++)
        if (w->segment[k] > m)
            m = w->segment[k];
    return m;
}

/* The 6 inner motion labels: share of A->B reached at clip time i/7, the move running from pre
 * to clip - post. */
static void motion_labels(JNIEnv *env, jfloatArray out, const Warper *w, int warpOn, float clip, float pre, float post)
{
    float moving = clip - pre - post;
    for (int i = 1; i < PB_WARPER_POINTS - 1; i++) {
        float t = clip * i / (PB_WARPER_POINTS - 1);
        float u = moving > 0 ? (t - pre) / moving : (t >= pre ? 1.0f : 0.0f);
        u = clampf(u, 0, 1);
        set_float(env, out, i - 1, warpOn ? warper_share_at(w, u) : u);
    }
}

static void warper_bytes(uint8_t *p, const Warper *w)
{
    for (int i = 0; i < PB_WARPER_POINTS; i++)
        wr16(p + 2 * i, u16_scaled(w->point[i], 1000));
}

JNIFN(jint, libPanBox_1calculateTimelapseParameters)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l, jint a, jint b,
        jfloat in, jfloat out, jfloat speed, jfloat idleStart, jfloat idleEnd, jint action, jfloat fps, jfloat recordSec,
        jlong now, jlong startDelay, jshort warpOn, jfloatArray motionValues, jint motionCount, jfloatArray partialPercentages,
        jfloatArray timeValues, jint timeCount, jfloatArray partialVideoSeconds, jfloatArray shotDuration,
        jfloatArray preDelaySec, jfloatArray postDelaySec, jintArray shotCount, jint totalShotCount, jfloat interval,
        jfloatArray intervalCalculatedSec, jshort calculateInterval)
{
    uint8_t buf[PB_FRAME_MAX];
    Warper motion, time;
    float d = recordSec > 0 ? recordSec : 0;
    float clip, meanInterval, intervalOut;
    jint n;
    (void)cls;
    read_warper(env, motionValues, motionCount, &motion);
    read_warper(env, timeValues, timeCount, &time);

    if (totalShotCount >= 0)
        n = totalShotCount;
    else
        n = interval > 0 ? (jint)(d / interval) : 0;
    clip = fps > 0 ? n / fps : 0;
    meanInterval = n > 0 ? d / n : 0;
    if (totalShotCount < 0)
        intervalOut = -1;
    else if (calculateInterval)
        intervalOut = n > 0 ? d / n / ((PB_WARPER_POINTS - 1) * max_segment(&time)) : 0;
    else
        intervalOut = meanInterval;

    if (shotCount != NULL && (*env)->GetArrayLength(env, shotCount) > 0)
        (*env)->SetIntArrayRegion(env, shotCount, 0, 1, &n);
    set_float(env, shotDuration, 0, clip);
    set_float(env, preDelaySec, 0, idleStart);
    set_float(env, postDelaySec, 0, idleEnd);
    set_float(env, intervalCalculatedSec, 0, intervalOut);
    motion_labels(env, partialPercentages, &motion, warpOn != 0, clip, idleStart, idleEnd);
    for (int i = 1; i < PB_WARPER_POINTS - 1; i++)
        set_float(env, partialVideoSeconds, i - 1, d * warper_fraction_for(&time, (float)i / (PB_WARPER_POINTS - 1)));

    buf[0] = 76;
    buf[1] = PB_CMD_START_TIMELAPSE;
    slide_block(buf, a, b, speed, in, out, idleStart, idleEnd, action);
    wr16(buf + PB_SLIDE_BLOCK_END, u16_scaled(fps, 100));
    wr32(buf + 23, (uint32_t)now);
    wr32(buf + 27, (uint32_t)startDelay);
    wr32(buf + 31, u32_of(d));
    wr32(buf + 35, (uint32_t)n);
    wr32(buf + 39, u32_of(meanInterval * 1000.0));
    buf[43] = warpOn != 0;
    warper_bytes(buf + 44, &motion);
    warper_bytes(buf + 60, &time);
    return put_frame(env, f, l, buf, 76);
}

JNIFN(jint, libPanBox_1calculateStopmotionParameters)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l, jint a, jint b,
        jfloat in, jfloat out, jfloat speed, jfloat idleStart, jfloat idleEnd, jint action, jfloat fps, jshort warpOn,
        jfloatArray warperValues, jint warperCount, jfloatArray partialPercentages, jfloatArray slideDuration,
        jfloatArray preDelaySec, jfloatArray postDelaySec, jint totalShotCount)
{
    uint8_t buf[PB_FRAME_MAX];
    Warper motion;
    jint n = totalShotCount > 0 ? totalShotCount : 0;
    float clip = fps > 0 ? n / fps : 0;
    (void)cls;
    read_warper(env, warperValues, warperCount, &motion);
    set_float(env, slideDuration, 0, clip);
    set_float(env, preDelaySec, 0, idleStart);
    set_float(env, postDelaySec, 0, idleEnd);
    motion_labels(env, partialPercentages, &motion, warpOn != 0, clip, idleStart, idleEnd);

    buf[0] = 44;
    buf[1] = PB_CMD_START_STOPMOTION;
    slide_block(buf, a, b, speed, in, out, idleStart, idleEnd, action);
    wr16(buf + PB_SLIDE_BLOCK_END, u16_scaled(fps, 100));
    wr32(buf + 23, (uint32_t)n);
    buf[27] = warpOn != 0;
    warper_bytes(buf + 28, &motion);
    return put_frame(env, f, l, buf, 44);
}

JNIFN(jint, libPanBox_1calculateMode360Parameters)(JNIEnv *env, jclass cls, jshortArray f, jshortArray l, jint direction,
        jint actionType, jlong passes, jfloat tiltAngle, jfloat stepAngle, jfloat shutterSec)
{
    uint8_t buf[PB_FRAME_MAX];
    int passCount = passes < 1 ? 1 : (passes > 255 ? 255 : (int)passes);
    float step = stepAngle == stepAngle ? clampf(stepAngle, 0.1f, 360.0f) : 360.0f;
    float tilt = tiltAngle == tiltAngle ? clampf(tiltAngle, -360.0f, 360.0f) : 0.0f;
    uint32_t perTurn = (uint32_t)(360.0f / step);
    if (360.0f / (perTurn + 1) == step) perTurn++; /* a step set from a photo count, 360 / n */
    float tiltStep = tilt / passCount;
    (void)cls;
    buf[0] = 21;
    buf[1] = PB_CMD_START_MODE360;
    buf[2] = (uint8_t)direction;
    buf[3] = (uint8_t)actionType;
    buf[4] = (uint8_t)passCount;
    wr16(buf + 5, (uint32_t)(int32_t)lroundf(tilt * 10));
    wr16(buf + 7, (uint32_t)lroundf(step * 10));
    wr32(buf + 9, u32_of(shutterSec * 1000.0));
    wr16(buf + 13, perTurn);
    wr16(buf + 15, (uint32_t)(int32_t)lroundf(tiltStep * 10));
    wr32(buf + 17, perTurn * (uint32_t)passCount);
    return put_frame(env, f, l, buf, 21);
}
