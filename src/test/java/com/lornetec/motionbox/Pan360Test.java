package com.lornetec.motionbox;

import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_PAN360;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_PAN360_STATUS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lornetec.motionbox.device.MotionBox;
import com.lornetec.motionbox.device.Protocol;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/** 360 panorama setup (from Main, and as the Turntable screen) and its status. */
@RunWith(MotionBoxTestRunner.class)
public class Pan360Test {
    /**
     * Frame types looked up with MotionBox.lastFrame: the jog turn and the panorama start.
     */
    private static final int TURN = 0x27, START_MODE360 = 0x36;

    @Rule
    public AppDriver app = new AppDriver();

    /**
     * Touches at (1, 1), inside the button, so the button handles the press; down and up are sent
     * separately so a test can hold a jog button while time runs.
     */
    private void touch(int id, int action) {
        View view = app.view(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** Axis and direction of the last TURN the box received. */
    private byte[] lastTurn(MotionBox box) {
        // The expected pairs below show the first byte as 0 on the pan axis and 1 on tilt, and the
        // second as 1 or -1 while moving and 0 once stopped.
        return Arrays.copyOfRange(box.lastFrame(TURN), 2, 4);
    }

    private boolean shows(int id, String text) {
        return app.text(id).equals(text);
    }

    @Test
    public void panTiltSetupShootsAManualPanoramaAndAbortsBackToMain() {
        MotionBox box = new MotionBox("00:11:22:33:44:01").mode(Protocol.MODE_PAN_TILT).tiltModes(true).slave(0, 30, 80);
        app.start(box);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 5));
        app.click(R.id.mode_360_button);
        assertEquals(EDEL_FRAGMENT_TYPE_PAN360, app.runUntil(EDEL_FRAGMENT_TYPE_PAN360, 1));
        // From the pan-tilt setup, Back returns straight to Main, and the setup can be opened
        // again.
        app.click(R.id.pan360_config_back_button);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.screen());
        app.click(R.id.mode_360_button);
        assertEquals(EDEL_FRAGMENT_TYPE_PAN360, app.runUntil(EDEL_FRAGMENT_TYPE_PAN360, 1));

        assertEquals("360° PANORAMA", app.text(R.id.pan360_mode_title_text));
        // Defaults: 6 photos give 360 / 6 = 60.0° per step, and a 74.0° tilt range at 37° per pass
        // means two passes.
        assertEquals("60.0", app.text(R.id.pan360_angle_edit));
        assertEquals("6", app.text(R.id.pan360_photo_count_edit));
        assertEquals("74.0", app.text(R.id.pan360_tilt_angle_edit));
        assertEquals("(37° of tilt per pass)", app.text(R.id.tilt_angle_text));
        app.type(R.id.pan360_angle_edit, "45");
        // Editing one field recomputes the other: 360 / 45 = 8 photos, 360 / 10 = 36.0°, and 360 /
        // 25 = 14.4, shown as 14 photos.
        assertEquals("8", app.text(R.id.pan360_photo_count_edit));
        app.type(R.id.pan360_photo_count_edit, "10");
        assertEquals("36.0", app.text(R.id.pan360_angle_edit));
        app.type(R.id.pan360_angle_edit, "25");
        assertEquals("14", app.text(R.id.pan360_photo_count_edit));
        app.type(R.id.pan360_shutter_duration_edit, "2.5");
        app.click(R.id.tilt_pass_increase_button);
        // One increase takes the passes from 2 to 3, so a 60° range gives 60 / 3 = 20° per pass,
        // and the shoot takes 3 × 14 = 42 photos.
        assertEquals("3", app.text(R.id.tilt_pass_count_text));
        app.type(R.id.pan360_tilt_angle_edit, "60");
        assertEquals("(20° of tilt per pass)", app.text(R.id.tilt_angle_text));
        assertEquals("AUTOMATIC SHOOT\nAutomatically takes all 42 photos", app.text(R.id.pan360_config_automatic_shoot_button));

        // Jog: held, the turn is repeated; released, it stops (pan and tilt axes).
        touch(R.id.pan360_config_turncw_button, MotionEvent.ACTION_DOWN);
        app.run(0.5);
        // Half a second held is enough for the turn to have been sent, and the status reads
        // Sliding while it runs.
        assertArrayEquals(new byte[] {0, 1}, lastTurn(box));
        assertEquals("STATUS: Sliding", app.text(R.id.status_text));
        touch(R.id.pan360_config_turncw_button, MotionEvent.ACTION_UP);
        app.run(0.5);
        // On release the same axis is sent again with a zero direction.
        assertArrayEquals(new byte[] {0, 0}, lastTurn(box));
        assertEquals("STATUS: Idle", app.text(R.id.status_text));
        touch(R.id.pan360_config_turndown_button, MotionEvent.ACTION_DOWN);
        app.run(0.5);
        assertArrayEquals(new byte[] {1, -1}, lastTurn(box));
        touch(R.id.pan360_config_turndown_button, MotionEvent.ACTION_UP);
        app.run(0.5);
        assertArrayEquals(new byte[] {1, 0}, lastTurn(box));

        // The direction switch and the manual shoot button together set the direction and manual
        // flag that the start frame checked below must carry.
        app.click(R.id.pan360_start_slide_direction_switch);
        app.click(R.id.pan360_config_manual_shoot_button);
        assertEquals(EDEL_FRAGMENT_TYPE_PAN360_STATUS, app.runUntil(EDEL_FRAGMENT_TYPE_PAN360_STATUS, 2));
        // Read right after the status screen opens, so this is the start frame that this shoot
        // sent.
        byte[] start = box.lastFrame(START_MODE360);
        // CW, manual, 3 passes, 60.0° tilt, 25.0° step, 2500 ms, 14 per turn, 20.0° per pass, 42 photos
        assertArrayEquals(new byte[] {0, 0, 3, 2, 88, 0, (byte) 250, 0, 0, 9, (byte) 196, 0, 14, 0, (byte) 200, 0, 0, 0, 42},
                Arrays.copyOfRange(start, 2, 21));
        // The count starts at Photo 0 of 42, and each tap on the center button should move it on
        // by one.
        assertTrue(app.runUntil(() -> shows(R.id.pan360_status_photo_count_text, "Photo 0 of 42"), 1));
        View center = app.view(R.id.pan360_center_button);
        assertEquals("TAKE PHOTO\nGO TO NEXT", app.text(R.id.pan360_center_button));
        assertFalse(center.isEnabled());
        assertEquals(0.3f, center.getAlpha(), 0.01);
        // The center button starts disabled at 0.3 alpha and must become enabled, at full alpha,
        // within 2 s before a tap counts.
        assertTrue(app.runUntil(center::isEnabled, 2));
        assertEquals(1f, center.getAlpha(), 0.01);
        app.click(R.id.pan360_center_button);
        assertTrue(app.runUntil(() -> shows(R.id.pan360_status_photo_count_text, "Photo 1 of 42"), 1));

        // ABORT asks "SURE?" for 5 s; a second tap in time stops the box.
        app.click(R.id.pan360_status_abort_button);
        assertEquals("SURE?", app.text(R.id.pan360_status_abort_button));
        // After 5.1 s the armed ABORT has lapsed and the screen stays; of the next two taps, the
        // first arms it again and the second confirms within the window.
        app.run(5.1);
        assertEquals("ABORT", app.text(R.id.pan360_status_abort_button));
        assertEquals(EDEL_FRAGMENT_TYPE_PAN360_STATUS, app.screen());
        app.click(R.id.pan360_status_abort_button);
        app.click(R.id.pan360_status_abort_button);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 2));
    }

    @Test
    public void turntableRunsAnAutomaticPanoramaToTheEndAndBackLeavesTheMode() {
        MotionBox box = new MotionBox("00:11:22:33:44:01").mode(Protocol.MODE_TURNTABLE);
        app.start(box);
        // A box in turntable mode opens straight on the panorama setup, without Main.
        assertEquals(EDEL_FRAGMENT_TYPE_PAN360, app.runUntil(EDEL_FRAGMENT_TYPE_PAN360, 5));
        assertEquals("TURNTABLE MODE", app.text(R.id.pan360_mode_title_text));
        assertFalse(app.shown(R.id.pan360_tilt_pass_layout));
        assertFalse(app.shown(R.id.pan360_config_turnup_button));
        app.type(R.id.pan360_photo_count_edit, "3");
        // 3 photos give 360 / 3 = 120.0° per step; with a zero shutter duration the photos come
        // within the 3 s and 1 s waits below.
        assertEquals("120.0", app.text(R.id.pan360_angle_edit));
        app.type(R.id.pan360_shutter_duration_edit, "0");
        assertEquals("AUTOMATIC SHOOT\nAutomatically takes all 3 photos", app.text(R.id.pan360_config_automatic_shoot_button));

        app.click(R.id.pan360_config_automatic_shoot_button);
        assertEquals(EDEL_FRAGMENT_TYPE_PAN360_STATUS, app.runUntil(EDEL_FRAGMENT_TYPE_PAN360_STATUS, 2));
        assertTrue(app.runUntil(() -> shows(R.id.pan360_status_photo_count_text, "Photo 0 of 3"), 1));
        // During an automatic shoot the center button reads IN PROGRESS and stays disabled.
        assertEquals("IN\nPROGRESS", app.text(R.id.pan360_center_button));
        assertFalse(app.view(R.id.pan360_center_button).isEnabled());
        assertTrue(app.runUntil(() -> shows(R.id.pan360_status_photo_count_text, "Photo 1 of 3"), 3));
        assertTrue(app.runUntil(() -> shows(R.id.pan360_status_photo_count_text, "Photo 2 of 3"), 1));

        // An ABORT armed as the panorama ends is left behind with its screen.
        app.click(R.id.pan360_status_abort_button);
        // The panorama ends on its own and returns to the setup within 2 s; the further 5 s
        // outlast the abort window, and the title shows the armed ABORT had no effect there.
        assertEquals(EDEL_FRAGMENT_TYPE_PAN360, app.runUntil(EDEL_FRAGMENT_TYPE_PAN360, 2));
        app.run(5);
        assertEquals("TURNTABLE MODE", app.text(R.id.pan360_mode_title_text));

        // Back from the turntable setup leads to the mode menu, not to Main.
        app.click(R.id.pan360_config_back_button);
        assertEquals(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, app.runUntil(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, 3));
    }
}
