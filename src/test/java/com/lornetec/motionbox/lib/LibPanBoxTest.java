/*
 * Runs the native protocol library through its Java wrappers: command frames are built into a
 * 256-short buffer with the frame length returned in a one-element array, and
 * libPanBox_controlChecksum returning 0 counts as a valid frame. Hand-made replies go through
 * libPanBox_getResponseType and the matching parse method, and each decoded field is checked
 * against the bytes that went in. The slide, timelapse, stop-motion and 360 calculators are
 * checked by comparing their outputs as one input changes. Every test allocates its own buffers,
 * so the tests share no state and can run in any order.
 */
package com.lornetec.motionbox.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * native-lib through the Java wrappers, called as EdelCommand and the setup screens call them.
 * Frame and reply layouts are those of src/main/cpp/panbox_protocol.h.
 */
@RunWith(com.lornetec.motionbox.MotionBoxTestRunner.class)
public class LibPanBoxTest {

  /**
   * Eight equal weights used as a flat motion and time curve; the expected values in the timelapse
   * and stop-motion tests split evenly into sevenths for it, and the rising curves are compared
   * against it.
   */
  private static final float[] EVEN_WARPER = {0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f};

  /** The sent bytes: the first length[0] shorts of the frame buffer. */
  private static short[] sent(short[] data, short[] length) {
    // Trimming matters because valid() passes frame.length as the length, so any unused tail of
    // the 256-short buffer would be checked too.
    return Arrays.copyOf(data, length[0]);
  }

  private static boolean valid(short[] frame) {
    // Built frames and single-byte boot replies are both checked this way.
    return libPanBox.libPanBox_controlChecksum(frame, (short) frame.length) == 0;
  }

  /** A reply as the app holds it: [n, code, payload..., checksum], bytes sign-extended. */
  private static short[] reply(int code, int... payload) {
    // Layout [n, code, payload..., two checksum slots]: n = payload + 2 is the index of the first
    // checksum slot, so the array is n + 2 long; reply(0x96, 1, 0) gives [4, code, 1, 0, sum,
    // sum].
    short[] r = new short[payload.length + 4];
    r[0] = (short) (payload.length + 2);
    // The byte cast sign-extends, so a code such as 0x90 is stored as -112, as the app holds a
    // received byte.
    r[1] = (byte) code;
    for (int i = 0; i < payload.length; i++) {
      r[2 + i] = (byte) payload[i];
    }
    // Fills the two slots after the first r[0] entries.
    libPanBox.libPanBox_appendChecksum(r, r[0]);
    // The checksum slots are sign-extended too, after the checksum is computed, so the reply looks
    // fully received; valid(status) passing shows the check accepts this form.
    for (int i = 0; i < r.length; i++) {
      r[i] = (byte) r[i];
    }
    return r;
  }

  private static short[] statusPoll() {
    short[] data = new short[256];
    short[] length = new short[1];
    libPanBox.libPanBox_getGeneralStatus(data, length);
    return sent(data, length);
  }

  private static float slideSeconds(int a, int b, float speed, float in, float out, short[] frameOut) {
    short[] data = new short[256];
    short[] length = new short[1];
    float[] duration = {0f};
    // The duration comes back through the one-element array; the fixed arguments 1 and 2 and the
    // action are the same on every call, so only the distance, speed and easing vary.
    libPanBox.libPanBox_startSlide(data, length, a, b, speed, in, out, 1, 2,
        PanBoxAction.PanBoxAction_Near_to_Far, duration);
    if (frameOut != null) {
      // frameOut must hold at least length[0] shorts; the 27-short array in the first test must
      // match exactly, since that test asserts frame[0] + 2 == frame.length.
      System.arraycopy(data, 0, frameOut, 0, length[0]);
    }
    return duration[0];
  }

  @Test
  public void builtFramesPassTheChecksumAndCorruptedOnesFail() {
    short[] poll = statusPoll();
    // Two polls must be identical, so nothing in a status poll may vary between calls.
    assertArrayEquals("a status poll is the same every time", poll, statusPoll());

    short[] data = new short[256];
    short[] length = new short[1];
    PanBoxSettings settings = new PanBoxSettings();
    settings.setIsBuzzerMuted((byte) 1);
    settings.setDeepSleepPeriod(3600);
    libPanBox.libPanBox_writeSettings(data, length, settings);
    short[] settingsFrame = sent(data, length);

    short[] slide = new short[27];
    slideSeconds(0, 1800, 0.37f, 0.2f, 0.2f, slide);

    // A reply with no payload: n = 2, the code, and two slots that appendChecksum fills.
    short[] ack = {2, 97, 0, 0};
    libPanBox.libPanBox_appendChecksum(ack, ack[0]);

    for (short[] frame : new short[][] {poll, settingsFrame, slide, ack}) {
      assertTrue(valid(frame));
      assertEquals(frame[0] + 2, frame.length);
      short[] corrupted = frame.clone();
      // Flipping bit 2 of the first byte after the length must fail the check for every kind of
      // frame.
      corrupted[1] ^= 0x04;
      assertFalse(valid(corrupted));
    }
    // A lone boot-reply byte has no length or checksum, yet the check returns 0 for it.
    for (char bootReply : new char[] {'r', 'a', 'd', 'b'}) {
      assertTrue(valid(new short[] {(short) bootReply}));
    }
  }

  @Test
  public void repliesAreRecognisedAndParsed() {
    // Traced: state 2 decodes as Sliding, mode 3 as Pan_Tilt, FF FF FF 9C is the 32-bit big-endian
    // value -100, 80 and 55 become levels 0.80 and 0.55, the four set flag bits come out as
    // charging, motor overload, A set and B set, action 3 is Near_to_Far and 1 is learning step 1.
    short[] status = reply(0x90, 2, 3, 0xFF, 0xFF, 0xFF, 0x9C, -40, 80, 55, 0x10 | 0x20 | 0x08 | 0x01, 3, 1);
    assertTrue(valid(status));
    assertEquals(PanBoxBleResponse.PanBoxBleResponse_GeneralStatus, libPanBox.libPanBox_getResponseType(status));
    PanBoxGeneralStatus s = new PanBoxGeneralStatus();
    libPanBox.libPanBox_parseGeneralStatus(status, s);
    assertEquals(PanBoxState.PanBoxState_Sliding, s.getState());
    assertEquals(PanBoxMode.PanBoxMode_MotionBox_MotionBox_Pan_Tilt, s.getMode());
    assertEquals(-100, s.getPosition());
    assertEquals(-40, s.getPositionPercentage());
    assertEquals(0.80f, s.getBatteryLevel(), 1e-6);
    assertEquals(0.55f, s.getSlaveBatteryLevel(), 1e-6);
    assertEquals(1, s.getIsCharging());
    assertEquals(0, s.getSlaveIsCharging());
    assertEquals(1, s.getMotorOverloadFlag());
    assertEquals(1, s.getIsPointA_set());
    assertEquals(1, s.getIsPointB_set());
    assertEquals(PanBoxAction.PanBoxAction_Near_to_Far, s.getLastPanBoxAction());
    assertEquals(TargetLearnState.TargetLearnState_TargetLearning_Step1, s.getTargetLearnState());

    // The payload is master major, master minor, slave major, slave minor; the master major (0) is
    // not checked here.
    short[] version = reply(0x91, 0, 34, 1, 78);
    assertEquals(PanBoxBleResponse.PanBoxBleResponse_Version, libPanBox.libPanBox_getResponseType(version));
    PanBoxVersionData v = new PanBoxVersionData();
    libPanBox.libPanBox_parseVersionInfo(version, v);
    assertEquals(34, v.getFirmwareVersionMinor());
    assertEquals(1, v.getFirmwareVersionMajor_slave());
    assertEquals(78, v.getFirmwareVersionMinor_slave());

    // Both payloads hold A = 0x000001F4 = 500 and B = 0xFFFFFFEC = -20; the final flag byte is
    // 0x01 (A only) in the details reply and 0x03 (A and B) in the reply with code 0xA2.
    short[] details = reply(0x92, 0, 0, 0x01, 0xF4, 0xFF, 0xFF, 0xFF, 0xEC, 0x01);
    short[] recorded = reply(0xA2, 0, 0, 0x01, 0xF4, 0xFF, 0xFF, 0xFF, 0xEC, 0x03);
    assertEquals(PanBoxBleResponse.PanBoxBleResponse_SlideDetails, libPanBox.libPanBox_getResponseType(details));
    assertEquals(PanBoxBleResponse.PanBoxBleResponse_RecordSetpoint, libPanBox.libPanBox_getResponseType(recorded));
    SlideDetails d = new SlideDetails();
    PanBoxGeneralStatus flags = new PanBoxGeneralStatus();
    libPanBox.libPanBox_parseSlideDetails(details, d, flags);
    assertEquals(500, d.getSetpointA_raw());
    assertEquals(-20, d.getSetpointB_raw());
    assertEquals(1, flags.getIsPointA_set());
    assertEquals(0, flags.getIsPointB_set());
    // The same flags object is reused, so a parse must overwrite the B flag, not just OR it in.
    libPanBox.libPanBox_parseSlideDetails(recorded, d, flags);
    assertEquals(1, flags.getIsPointB_set());

    // A 32-bit start epoch, then 24-bit fields: 0,0,90 = 90; 0,0,12 = 12; 0,1,44 = 256 + 44 = 300;
    // 0,0x0E,0x10 = 14 × 256 + 16 = 3600.
    short[] timelapse = reply(0x93, 0x65, 0x00, 0x00, 0x00, 0, 0, 90, 0, 0, 12, 0, 1, 44, 0, 0x0E, 0x10);
    assertEquals(PanBoxBleResponse.PanBoxBleResponse_TimelapseStatus, libPanBox.libPanBox_getResponseType(timelapse));
    TimelapseStatus t = new TimelapseStatus();
    libPanBox.libPanBox_parseTimelapseStatus(timelapse, t);
    assertEquals(0x65000000L, t.getStartTimeEpoch());
    assertEquals(90, t.getPostponeTimeSec());
    assertEquals(12, t.getShotCounterUntil());
    assertEquals(300, t.getShotCounterTotalPlanned());
    assertEquals(3600, t.getHowLongAreWeHereForSec());

    // 0x09C4 = 2500 hundredths gives 25 fps; the two 32-bit counters decode as 48 and 0x012C =
    // 300.
    short[] stopmotion = reply(0x94, 0x09, 0xC4, 0, 0, 0, 48, 0, 0, 0x01, 0x2C);
    assertEquals(PanBoxBleResponse.PanBoxBleResponse_StopmotionStatus, libPanBox.libPanBox_getResponseType(stopmotion));
    StopmotionStatus sm = new StopmotionStatus();
    libPanBox.libPanBox_parseStopmotionStatus(stopmotion, sm);
    assertEquals(25f, sm.getFramesPerSecond(), 1e-6);
    assertEquals(48, sm.getShotCounterUntil());
    assertEquals(300, sm.getShotCounterTotalPlanned());

    short[] pan360 = reply(0x95, 1, 0, 0, 0, 3, 0, 0, 0, 24);
    assertEquals(PanBoxBleResponse.PanBoxBleResponse_Mode360Status, libPanBox.libPanBox_getResponseType(pan360));
    Mode360Status m = new Mode360Status();
    libPanBox.libPanBox_parseMode360Status(pan360, m);
    assertEquals(Mode360ActionType.Mode360ActionType_AutomaticShoot, m.getActionType());
    assertEquals(3, m.getShotCounterUntil());
    assertEquals(24, m.getShotCounterTotalPlanned());

    short[] speedInfo = reply(0x96, 1, 0);
    assertEquals(PanBoxBleResponse.PanBoxBleResponse_MotorSpeedInfo, libPanBox.libPanBox_getResponseType(speedInfo));
    PanBoxMotorSpeedInfo info = new PanBoxMotorSpeedInfo();
    libPanBox.libPanBox_parseMotorSpeedInfo(speedInfo, info);
    assertEquals(1, info.getIsMasterLowSpeed());
    assertEquals(0, info.getIsSlaveLowSpeed());

    // The payload echoes the settings written in the first test: buzzer muted 1, then 0x00000E10 =
    // 3600; parseSettings returns 0 on success.
    short[] configuration = reply(0xA1, 1, 0, 0, 0x0E, 0x10);
    assertEquals(PanBoxBleResponse.PanBoxBleResponse_Configuration, libPanBox.libPanBox_getResponseType(configuration));
    assertEquals(0, libPanBox.libPanBox_parseSettings(configuration, new PanBoxSettings()));

    // 0xA0 and the lone 'b' boot byte both fall into DefaultResponse, while an unrecognised code
    // such as 0x7E gives Unknown.
    assertEquals(PanBoxBleResponse.PanBoxBleResponse_DefaultResponse, libPanBox.libPanBox_getResponseType(reply(0xA0, 0x24)));
    assertEquals(PanBoxBleResponse.PanBoxBleResponse_DefaultResponse, libPanBox.libPanBox_getResponseType(new short[] {'b'}));
    assertEquals(PanBoxBleResponse.PanBoxBleResponse_Unknown, libPanBox.libPanBox_getResponseType(reply(0x7E)));
  }

  @Test
  public void slideDurationFollowsDistanceSpeedAndEasing() {
    float base = slideSeconds(0, 1800, 0.5f, 0f, 0f, null);
    assertTrue(base > 0);
    // Twice the distance takes twice as long; the next line, reversed with half the speed, also
    // doubles, so duration depends on |b - a| / speed and not on direction.
    assertEquals(base * 2, slideSeconds(0, 3600, 0.5f, 0f, 0f, null), 1e-3);
    assertEquals(base * 2, slideSeconds(1800, 0, 0.25f, 0f, 0f, null), 1e-3);
    assertTrue(slideSeconds(0, 1800, 0.5f, 0.2f, 0.2f, null) > base);
    // Zero distance gives exactly 0, even with easing and even when speed is also 0.
    assertEquals(0f, slideSeconds(700, 700, 0.5f, 0.2f, 0.2f, null), 0f);
    assertEquals(0f, slideSeconds(0, 0, 0f, 0f, 0f, null), 0f);

    short[] data = new short[256];
    short[] length = new short[1];
    float[] withSlave = {0f};
    // The variant with the slave unit, the Loop action and zeroed arguments returns the same
    // duration as base, so those inputs do not enter the time.
    libPanBox.libPanBox_startSlide_withSlave(data, length, 0, 1800, 0.5f, 0f, 0f, 0, 0,
        PanBoxAction.PanBoxAction_Loop, withSlave);
    assertEquals(base, withSlave[0], 1e-6);
    assertTrue(valid(sent(data, length)));
  }

  /** Returns {shotCount, clipSeconds, interval, pre, post, firstMotionLabel, firstTimeLabel}. */
  private static float[] timelapse(int duration, int totalShotCount, float interval, float[] motion, float[] time,
      short calculateInterval, short[] frameOut) {
    short[] data = new short[256];
    short[] length = new short[1];
    float[] partialPercentages = new float[7];
    float[] partialVideoSeconds = new float[6];
    float[] shotDuration = new float[1];
    float[] pre = new float[1];
    float[] post = new float[1];
    int[] shotCount = new int[1];
    float[] intervalOut = new float[1];
    libPanBox.libPanBox_calculateTimelapseParameters(data, length, 0, 1800, 0.2f, 0.2f, 0.37f, 1, 2,
        PanBoxAction.PanBoxAction_A_to_B, 25, duration, 1700000000L, 60, (short) 1, motion, motion.length,
        partialPercentages, time, time.length, partialVideoSeconds, shotDuration, pre, post, shotCount,
        totalShotCount, interval, intervalOut, calculateInterval);
    if (frameOut != null) {
      System.arraycopy(data, 0, frameOut, 0, length[0]);
    }
    // Packs the out-parameters into the order given by the comment above.
    return new float[] {shotCount[0], shotDuration[0], intervalOut[0], pre[0], post[0], partialPercentages[0],
        partialVideoSeconds[0]};
  }

  @Test
  public void timelapseParametersFollowTheirInputs() {
    // 300 shots at 25 fps make a 12 s clip, and 3600 s / 300 shots gives a 12 s interval; pre 1
    // and post 2 match the arguments 1, 2 passed to the calculator.
    float[] byCount = timelapse(3600, 300, -1f, EVEN_WARPER, EVEN_WARPER, (short) 0, null);
    assertEquals(300f, byCount[0], 0f);
    assertEquals(12f, byCount[1], 1e-4);
    assertEquals(12f, byCount[2], 1e-4);
    assertEquals(1f, byCount[3], 0f);
    assertEquals(2f, byCount[4], 0f);
    // With the flat curve each of seven segments gets an equal share: (12/7 - 1)/9 ≈ 0.0794 for
    // the first label and 3600/7 ≈ 514.29 s for the first time label.
    assertEquals((12f / 7 - 1f) / 9f, byCount[5], 1e-4);
    assertEquals(3600f / 7, byCount[6], 1e-2);

    // The interval is given here: 1800 s / 4 s = 450 shots, 450 / 25 fps = 18 s of clip, and the
    // returned interval is -1.
    float[] byInterval = timelapse(1800, -1, 4f, EVEN_WARPER, EVEN_WARPER, (short) 1, null);
    assertEquals(450f, byInterval[0], 0f);
    assertEquals(18f, byInterval[1], 1e-4);
    assertEquals(-1f, byInterval[2], 0f);

    // A rising curve lowers the first motion label and the interval and raises the first time
    // label compared with the flat curve.
    float[] rising = {0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 1f};
    float[] warped = timelapse(3600, 300, -1f, rising, rising, (short) 1, null);
    assertTrue(warped[5] < byCount[5]);
    assertTrue(warped[6] > byCount[6]);
    assertTrue(warped[2] < byCount[2]);

    // 78 must be the exact frame length, because valid() checks the whole array.
    short[] frame = new short[78];
    timelapse(3600, 300, -1f, EVEN_WARPER, EVEN_WARPER, (short) 1, frame);
    assertTrue(valid(frame));
  }

  @Test
  public void stopmotionParametersFollowTheirInputs() {
    short[] data = new short[256];
    short[] length = new short[1];
    float[] partial = new float[8];
    float[] clip = new float[1];
    float[] pre = new float[1];
    float[] post = new float[1];
    libPanBox.libPanBox_calculateStopmotionParameters(data, length, 0, 1800, 0.2f, 0.2f, 0.37f, 1, 1,
        PanBoxAction.PanBoxAction_A_to_B, 25, (short) 0, EVEN_WARPER, 8, partial, clip, pre, post, 300);
    // 300 frames at 25 fps make 12 s, and pre and post echo the arguments 1, 1; the third label is
    // (12 × 3/7 - 1)/10 ≈ 0.414.
    assertEquals(12f, clip[0], 1e-4);
    assertEquals(1f, pre[0], 0f);
    assertEquals(1f, post[0], 0f);
    assertEquals((12f * 3 / 7 - 1f) / 10f, partial[2], 1e-4);
    assertTrue(valid(sent(data, length)));

    libPanBox.libPanBox_calculateStopmotionParameters(data, length, 0, 1800, 0.2f, 0.2f, 0.37f, 0, 0,
        PanBoxAction.PanBoxAction_B_to_A, 24, (short) 1, new float[] {1f, 1f, 1f, 1f, 0.1f, 0.1f, 0.1f, 0.1f}, 8,
        partial, clip, pre, post, 48);
    // 48 frames at 24 fps make 2 s; the arguments 0, 0 give pre 0, and a curve weighted early
    // pushes the third label past 3/7.
    assertEquals(2f, clip[0], 1e-4);
    assertEquals(0f, pre[0], 0f);
    assertTrue(partial[2] > 3f / 7);
  }

  private static short[] mode360(PanBoxDirection dir, Mode360ActionType action, long passes, float tilt, float step,
      float shutter) {
    short[] data = new short[256];
    short[] length = new short[1];
    // EdelCommand.start360Mode passes the tilt angle before the pan step angle.
    libPanBox.libPanBox_calculateMode360Parameters(data, length, dir, action, passes, tilt, step, shutter);
    return sent(data, length);
  }

  private static int u16(short[] f, int at) {
    // The mask undoes the sign extension before the two bytes are joined big-endian.
    return ((f[at] & 0xFF) << 8) | (f[at + 1] & 0xFF);
  }

  @Test
  public void mode360FrameFollowsItsInputs() {
    short[] single = mode360(PanBoxDirection.PanBoxDirection_CW, Mode360ActionType.Mode360ActionType_ManualShoot,
        1, 0f, 30f, 1f);
    assertTrue(valid(single));
    // A 30° step gives 360 / 30 = 12 positions per turn; with one pass the total at offset 19 is
    // also 12.
    assertEquals(12, u16(single, 13));
    assertEquals(0, u16(single, 15));
    assertEquals(12, u16(single, 19));

    short[] rows = mode360(PanBoxDirection.PanBoxDirection_CCW, Mode360ActionType.Mode360ActionType_AutomaticShoot,
        3, 74f, 360f / 29, 0.5f);
    assertTrue(valid(rows));
    // The two frames differ in both direction and action, and byte 2 must change between them.
    assertNotEquals(single[2], rows[2]);
    // A step of 360/29 gives 29 positions per turn; three passes give 29 × 3 = 87 at offset 19,
    // and the 0.5 s shutter appears at offset 11 as 500.
    assertEquals(29, u16(rows, 13));
    assertEquals(247, u16(rows, 15));
    assertEquals(87, u16(rows, 19));
    assertEquals(500, u16(rows, 11));
  }
}
