/*
 * Tests stop-motion against a Pan-mode box with points 0 and 4000. The setup screen turns frame
 * count and the fps stored in "SETTINGS" into a clip length, keeps the fps, shows warper labels,
 * refuses too few frames, and START sends a START_STOPMOTION frame carrying direction, fps, count
 * and warper. startRun goes through setup to a running box. The run tests check two-tap capture,
 * shoot-in-place, finishing, and a two-tap abort, including an abort left armed when the app goes
 * away.
 */
package com.lornetec.motionbox;

import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_SEARCH;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_STOP_MOTION;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_STOP_MOTION_SETUP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.lornetec.motionbox.device.MotionBox;
import com.lornetec.motionbox.device.Protocol;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Stop-motion setup and start; the run (shoot and move, shoot and stay, abort). */
@RunWith(MotionBoxTestRunner.class)
public class StopMotionTest {
    /**
     * Command codes used to look up the frames the simulated box received; the code sits at byte 1
     * of a frame.
     */
    private static final int START_STOPMOTION = 0x33, SHOOT = 0x34, SHOOT_AND_MOVE = 0x35;

    @Rule
    public AppDriver app = new AppDriver();

    private final MotionBox box = new MotionBox("00:11:22:33:44:01").mode(Protocol.MODE_PAN).points(0, 4000);

    /** Setup, START with this frame count, until the box runs and the capture buttons are live. */
    private void startRun(String frames) {
        app.start(box);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 5));
        app.click(R.id.stop_motion_button);
        app.type(R.id.stop_motion_setup_photo_count_edit, frames);
        app.click(R.id.stop_motion_setup_start_button);
        assertEquals(EDEL_FRAGMENT_TYPE_STOP_MOTION, app.runUntil(EDEL_FRAGMENT_TYPE_STOP_MOTION, 2));
        // The capture buttons are enabled only once the box reports it is running.
        assertTrue(app.runUntil(() -> app.view(R.id.capture_next_button).isEnabled(), 20));
    }

    private boolean shows(int id, String text) {
        return app.text(id).equals(text);
    }

    @Test
    public void setupStartsTheBoxWithFramesStoredFpsWarperAndDirection() {
        // commit writes synchronously before the app starts, so setup opens on 30 fps.
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                .edit().putInt("FPS", 30).commit();
        app.start(box);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 5));
        // The default frame count makes the clip as long as the move shown on the main screen, so
        // setup repeats that text.
        String move = app.text(R.id.duration_value_text);
        app.click(R.id.stop_motion_button);
        assertEquals(EDEL_FRAGMENT_TYPE_STOP_MOTION_SETUP, app.screen());
        app.click(R.id.stop_motion_setup_back_button);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.screen());
        app.click(R.id.stop_motion_button);
        assertEquals(EDEL_FRAGMENT_TYPE_STOP_MOTION_SETUP, app.runUntil(EDEL_FRAGMENT_TYPE_STOP_MOTION_SETUP, 1));

        // The default frame count fills the move at the stored frame rate.
        assertEquals("30", app.text(R.id.stop_motion_setup_fps_edit));
        assertEquals(move + " at ", app.text(R.id.stop_motion_setup_duration_seconds_text));
        app.type(R.id.stop_motion_setup_photo_count_edit, "45");
        // 45 frames at 30 fps is 1.5 s; at 15 fps it is 3.0 s.
        assertEquals("1.5 sec at ", app.text(R.id.stop_motion_setup_duration_seconds_text));
        app.type(R.id.stop_motion_setup_fps_edit, "15");
        assertEquals("3.0 sec at ", app.text(R.id.stop_motion_setup_duration_seconds_text));
        // The new fps is stored as soon as it is entered.
        assertEquals(15, app.activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getInt("FPS", 0));
        // A cleared field reads "0"; leaving it keeps 15 fps.
        app.type(R.id.stop_motion_setup_fps_edit, "");
        // Leaving the emptied field restores the last valid value rather than storing 0.
        app.view(R.id.stop_motion_setup_fps_edit).clearFocus();
        assertEquals("15", app.text(R.id.stop_motion_setup_fps_edit));
        assertEquals(15, app.activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getInt("FPS", 0));

        // The warper labels stay hidden until the warper is activated.
        assertFalse(app.shown(R.id.warper_time_text1));
        app.click(R.id.stop_motion_setup_activate_warper_button);
        assertFalse(app.shown(R.id.stop_motion_setup_activate_warper_page));
        assertTrue(app.view(R.id.stop_motion_setup_motion_warper_view).isEnabled());
        assertEquals("%0", app.text(R.id.warper_time_text1));
        // Eight labels at even steps: the fourth is 3/7 = 42.86 %, shown as 43, and the last
        // carries the whole 3.0 s clip.
        assertEquals("%43", app.text(R.id.warper_time_text4));   // 3/7 of the way at even speed
        assertEquals("%100", app.text(R.id.warper_time_text8));
        assertEquals("3.0sec", app.text(R.id.warper_duration_text8));

        // With the warper on, a move shorter than 8 frames is refused with a dialog.
        app.type(R.id.stop_motion_setup_photo_count_edit, "5");
        // Five frames with the warper on is refused with this message, and nothing is sent to the
        // box.
        app.click(R.id.stop_motion_setup_start_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Total frame count should be at least 6", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.run(1);
        assertNull(box.lastFrame(START_STOPMOTION));

        app.type(R.id.stop_motion_setup_photo_count_edit, "24");
        // Flips the direction, which the frame sends as 2.
        app.click(R.id.stop_motion_setup_slide_direction_switch);
        app.click(R.id.stop_motion_setup_start_button);
        assertEquals(EDEL_FRAGMENT_TYPE_STOP_MOTION, app.runUntil(EDEL_FRAGMENT_TYPE_STOP_MOTION, 2));
        byte[] start = box.lastFrame(START_STOPMOTION);
        assertEquals("B to A", 2, start[20]);
        // 15 fps × 100 = 1500 = 0x05DC in two big-endian bytes, then 24 in four big-endian bytes,
        // then 1 for the warper.
        assertArrayEquals("fps x100, 24 frames, warp on", new byte[] {0x05, (byte) 0xDC, 0, 0, 0, 24, 1},
                Arrays.copyOfRange(start, 21, 28));
        assertTrue(app.runUntil(() -> shows(R.id.stop_motion_frame_total, " / 24"), 2));
        assertEquals("15", app.text(R.id.stop_motion_fps_value));
    }

    @Test
    public void runShootsAndMovesShootsInPlaceFinishesAndAbortsToMain() {
        startRun("3");
        assertEquals("STATUS: Stop Motion", app.text(R.id.status_text));
        assertEquals("PROGRESS: %0", app.text(R.id.stop_motion_progress_text));
        // Fresh preferences in this test, so the default 25 fps shows.
        assertEquals("25", app.text(R.id.stop_motion_fps_value));

        // The first tap only arms the button; nothing reaches the box within a second.
        app.click(R.id.capture_next_button);   // arms only
        assertEquals("capture_next_sure", app.icon(R.id.capture_next_button));
        app.run(1);
        assertNull(box.lastFrame(SHOOT_AND_MOVE));
        app.click(R.id.capture_next_button);
        assertTrue(app.runUntil(() -> shows(R.id.stop_motion_frame_current, "1"), 2));
        // One of three frames: 1 × 100 / 3 rounds to 33 %.
        assertEquals("PROGRESS: %33", app.text(R.id.stop_motion_progress_text));
        assertTrue(app.runUntil(() -> app.view(R.id.capture_stay_button).isEnabled(), 2));

        app.click(R.id.capture_stay_button);
        assertTrue(app.runUntil(() -> shows(R.id.stop_motion_frame_current, "2"), 2));
        assertEquals(SHOOT, box.lastFrame(SHOOT)[1]);
        app.click(R.id.capture_next_button);
        // Arm and fire the third and last frame.
        app.click(R.id.capture_next_button);
        assertTrue(app.runUntil(() -> shows(R.id.stop_motion_progress_text, "FINISHED!"), 2));
        app.run(1);
        assertEquals("3", app.text(R.id.stop_motion_frame_current));
        // Three frames at 25 fps is 0.12 s, shown as 0.1 sec.
        assertEquals("0.1 sec", app.text(R.id.stop_motion_duration_value));
        assertFalse(app.view(R.id.capture_next_button).isEnabled());
        assertTrue(app.view(R.id.capture_stay_button).isEnabled());

        // ABORT asks once (its "sure" image goes after 3 s), a second tap stops the box.
        app.click(R.id.stop_motion_abort);
        assertEquals("timelapseprogress_abortsurebutton", app.icon(R.id.stop_motion_abort));
        // Just past the 3 s after which an unconfirmed abort resets.
        app.run(3.1);
        assertEquals("timelapseprogress_abortbutton", app.icon(R.id.stop_motion_abort));
        assertEquals(EDEL_FRAGMENT_TYPE_STOP_MOTION, app.screen());
        app.click(R.id.stop_motion_abort);
        // One tap arms again, the next confirms.
        app.click(R.id.stop_motion_abort);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 2));
        assertEquals("STATUS: Idle", app.text(R.id.status_text));
    }

    @Test
    public void anAbortArmedWhenTheScreenGoesDoesNotCrashTheApp() {
        startRun("3");
        app.click(R.id.stop_motion_abort);
        // The screens are rebuilt, so the app lands on search.
        app.awayFor(1);   // coming back rebuilds the screens
        assertEquals(EDEL_FRAGMENT_TYPE_SEARCH, app.runUntil(EDEL_FRAGMENT_TYPE_SEARCH, 1));
        // The test passes as long as the armed abort's reset firing after the screen is gone
        // throws nothing.
        app.run(3);       // past the armed abort's reset
    }
}
