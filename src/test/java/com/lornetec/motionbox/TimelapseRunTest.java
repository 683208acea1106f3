/*
 * Tests timelapse runs, reaching setup through TimelapseSetupTest's shared helpers. The first test
 * sets a one-minute delay and a one-minute, 120-photo run, follows the LOCATING countdown into the
 * status screen, checks the shot count, percentage, clip length and times, then aborts with the
 * two-tap confirm. The second opens the behind-the-scenes dialog, whose image starts a view
 * intent. Fake apps are registered with Robolectric's package manager, and the intent targets a
 * package only when one with that package name is installed.
 */
package com.lornetec.motionbox;

import static com.lornetec.motionbox.TimelapseSetupTest.mainWithAandB;
import static com.lornetec.motionbox.TimelapseSetupTest.scroll;
import static com.lornetec.motionbox.TimelapseSetupTest.type;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_LOCATING;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_TIMELAPSE_STATUS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.lornetec.motionbox.lib.PanBoxState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Timelapse waiting (LOCATING) and running: status, abort, behind-the-scenes dialog. */
@RunWith(MotionBoxTestRunner.class)
public class TimelapseRunTest {
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * The current shot counter as text; the test parses it as an int.
     */
    private String frames() {
        return app.text(R.id.timelapse_frame_current);
    }

    private String time(int daysId, int hoursId, int minutesId) {
        return app.text(daysId) + " " + app.text(hoursId) + " " + app.text(minutesId);
    }

    @Test
    public void waitsThroughTheDelayThenCountsShotsUntilAborted() {
        mainWithAandB(app);
        // Defaults are one hour and no delay; start-in +1 minute, duration +1 minute then −1 hour
        // gives one minute, so 120 photos come one every 0.5 s.
        scroll(app, R.id.timelapse_start_in_minute_picker, 1);
        scroll(app, R.id.timelapse_duration_minute_picker, 1);
        scroll(app, R.id.timelapse_duration_hour_picker, -1);
        type(app, R.id.timelapse_start_photo_count_edit, "120");   // one a half second
        app.click(R.id.timelapse_start_button);

        assertEquals(EDEL_FRAGMENT_TYPE_LOCATING, app.runUntil(EDEL_FRAGMENT_TYPE_LOCATING, 2));
        assertEquals("Starts in 00:01:00", app.text(R.id.locating_countdown_text));
        app.run(30);
        assertEquals("Starts in 00:00:30", app.text(R.id.locating_countdown_text));
        // The countdown needs 30 more seconds to reach zero.
        assertEquals(EDEL_FRAGMENT_TYPE_TIMELAPSE_STATUS, app.runUntil(EDEL_FRAGMENT_TYPE_TIMELAPSE_STATUS, 31));

        // At two shots a second, 20 shots take about 10 s.
        assertTrue(app.runUntil(() -> Integer.parseInt(frames()) >= 20, 12));
        int shots = Integer.parseInt(frames());
        assertEquals("25", app.text(R.id.timelapse_fps_value));
        assertEquals(" / 120", app.text(R.id.timelapse_frame_total));
        // Progress is shots over 120 rounded: 20 shots is 16.7, shown as 17%.
        assertEquals(Math.round(shots * 100 / 120.0) + "%", app.text(R.id.timelapse_progress_text));
        // Clip length at 25 fps: 20 shots is 0.8 sec.
        assertEquals(String.format("%.1f sec", shots / 25f), app.text(R.id.timelapse_duration_value));
        assertEquals("00 days 00 hours 01 min", time(R.id.time_elapsed_days, R.id.time_elapsed_hours, R.id.time_elapsed_minutes));
        assertEquals("00 days 00 hours 01 min",
                time(R.id.time_remaining_days, R.id.time_remaining_hours, R.id.time_remaining_minutes));

        app.click(R.id.timelapse_abort);
        assertEquals("SURE?", app.text(R.id.timelapse_abort));
        // An unconfirmed abort reverts after 3 s and the box keeps timelapsing.
        app.run(3.1);
        assertEquals("ABORT", app.text(R.id.timelapse_abort));
        assertEquals(PanBoxState.PanBoxState_Timelapsing, EdelStateManager.INSTANCE.getPanBoxStatus().getState());
        app.click(R.id.timelapse_abort);
        // One tap arms, the next confirms.
        app.click(R.id.timelapse_abort);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 2));
        assertEquals("STATUS: Idle", app.text(R.id.status_text));
    }

    @Test
    public void behindTheScenesOpensTheConfiguredLinkElseTheAlternateInABrowser() {
        mainWithAandB(app);
        app.click(R.id.timelapse_start_button);
        assertEquals(EDEL_FRAGMENT_TYPE_TIMELAPSE_STATUS, app.runUntil(EDEL_FRAGMENT_TYPE_TIMELAPSE_STATUS, 2));
        // With this on, starting an intent that no registered activity takes throws, so only the
        // fake browser can receive the first one.
        shadowOf(app.activity.getApplication()).checkActivities(true);   // an intent no app takes throws
        // Only a browser is present: the web link opens with no target package.
        install(new ComponentName("org.example.browser", "org.example.browser.Browse"));

        app.click(R.id.timelapse_bts_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.timelapse_bts_image).performClick();
        app.run(0.1);
        Intent opened = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("https://www.instagram.com/example_studio/", opened.getDataString());
        assertNull(opened.getPackage());
        // Tapping the image also closes the dialog.
        assertFalse(dialog.isShowing());

        // Once an app with that package name is installed, the intent targets it with a different
        // link form.
        install(new ComponentName("com.instagram.android", "com.instagram.android.Open"));
        app.click(R.id.timelapse_bts_button);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.timelapse_bts_image).performClick();
        app.run(0.1);
        opened = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("https://instagram.com/_u/example_studio", opened.getDataString());
        assertEquals("com.instagram.android", opened.getPackage());

        app.click(R.id.timelapse_bts_button);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.timelapse_bts_close_button).performClick();
        app.run(0.1);
        assertFalse(dialog.isShowing());
        // Closing the dialog starts nothing.
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    /** An app with an activity that views https links. */
    private void install(ComponentName activity) {
        // Registers the activity, then gives it a view filter for https; the default category is
        // needed because startActivity adds it to implicit intents.
        ShadowPackageManager packages = shadowOf(app.activity.getPackageManager());
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(activity, filter);
    }
}
