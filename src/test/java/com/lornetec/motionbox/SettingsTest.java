/*
 * Drives the app through AppDriver against one simulated MotionBox in Pan mode and checks the
 * settings screen. It opens on the flight-mode timer and buzzer stored in the "SETTINGS"
 * preferences, and Done writes the edited values back and sends them to the box. The flight-mode
 * button sends the box to sleep and returns to search, and reinstall opens the firmware screen.
 * boxOnMain and openSettings must run in that order, because the settings button only exists on
 * the main screen.
 */
package com.lornetec.motionbox;

import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_FIRMWARE;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_SEARCH;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_SETTINGS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Checkable;
import android.widget.TextView;

import com.lornetec.motionbox.device.MotionBox;
import com.lornetec.motionbox.device.Protocol;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Settings: flight-mode timer and buzzer stored and sent; flight mode now; reinstall firmware. */
@RunWith(MotionBoxTestRunner.class)
public class SettingsTest {
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * The same preferences file the app reads; a test seeds it before boxOnMain so the settings
     * screen is built from those values.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

    private MotionBox boxOnMain() {
        MotionBox box = new MotionBox("00:11:22:33:44:01").mode(Protocol.MODE_PAN);
        app.start(box);
        // runUntil returns the screen it stopped on, so a timeout fails here with the screen
        // actually shown.
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 10));
        return box;
    }

    private void openSettings() {
        app.click(R.id.settings_button);
        assertEquals(EDEL_FRAGMENT_TYPE_SETTINGS, app.runUntil(EDEL_FRAGMENT_TYPE_SETTINGS, 1));
    }

    /** The timer option the carousel shows (its first visible page). */
    private String timer() {
        RecyclerView options = (RecyclerView) app.view(R.id.settings_flight_timer_recycler_view);
        LinearLayoutManager pages = (LinearLayoutManager) options.getLayoutManager();
        // The carousel shows one option per page: the first visible adapter position names the
        // page in view, and its view is the option's TextView.
        return ((TextView) pages.findViewByPosition(pages.findFirstVisibleItemPosition())).getText().toString();
    }

    @Test
    public void settingsOpenOnTheStoredValuesAndDoneStoresAndSendsThem() {
        // Stored as 6 hours with the buzzer off, so the screen must open on "6 hours" with the
        // switch unchecked.
        prefs.edit().putInt("FLIGHT_MODE_TIMEOUT_HOUR", 6).putBoolean("BUZZER", false).apply();
        MotionBox box = boxOnMain();
        openSettings();
        assertEquals("6 hours", timer());
        assertFalse(((Checkable) app.view(R.id.buzzer_switch)).isChecked());
        assertEquals("Version: 0.30", app.text(R.id.settings_firmware_version));
        assertEquals("Version: 1.2.4", app.text(R.id.setting_application_version));

        // One step right moves the carousel from the 6-hour option to the 12-hour one; the run
        // lets the page scroll settle before it is read.
        app.click(R.id.settings_flight_timer_right_button);
        app.run(1);
        assertEquals("12 hours", timer());
        // Turns the buzzer on, so the box must end up unmuted.
        app.click(R.id.buzzer_switch);
        app.click(R.id.settings_done_button);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.screen());
        // Done leaves at once; the half second lets the stored values reach the box.
        app.run(0.5);
        assertEquals(12, prefs.getInt("FLIGHT_MODE_TIMEOUT_HOUR", -1));
        assertTrue(prefs.getBoolean("BUZZER", false));
        // 12 hours sent in seconds: 12 × 3600 = 43200.
        assertEquals(12 * 3600, box.deepSleepSeconds());
        assertFalse(box.buzzerMuted());

        openSettings();
        app.click(R.id.settings_reinstall_firmware_button);
        assertEquals(EDEL_FRAGMENT_TYPE_FIRMWARE, app.runUntil(EDEL_FRAGMENT_TYPE_FIRMWARE, 1));
    }

    @Test
    public void flightModeButtonPutsThisBoxIntoFlightMode() {
        MotionBox box = boxOnMain();
        openSettings();
        app.click(R.id.settings_flight_mode_button);
        // Flight mode drops the connection, so the app goes back to searching; after 5 s it is
        // still scanning and the box has stopped advertising.
        assertEquals(EDEL_FRAGMENT_TYPE_SEARCH, app.runUntil(EDEL_FRAGMENT_TYPE_SEARCH, 2));
        app.run(5);
        assertEquals("Scanning", app.text(R.id.searching_text));
        assertFalse("asleep", box.advertising());
    }
}
