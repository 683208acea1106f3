/*
 * Checks the Search screen from scanning to the main screen, and its abort button. With boxes
 * already set to a mode, the app must scan, connect to the box with the strongest signal and reach
 * Main without passing through configuration. When no box fits the chosen mode, Search keeps
 * searching until it is aborted.
 */
package com.lornetec.motionbox;

import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_SEARCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lornetec.motionbox.device.MotionBox;
import com.lornetec.motionbox.device.Protocol;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Connect: scan, pick the box, connect, first sync; Search's texts and abort. */
@RunWith(MotionBoxTestRunner.class)
public class ConnectTest {
    @Rule
    public AppDriver app = new AppDriver();

    @Test
    public void connectsToTheStrongestConfiguredBoxAndShowsMain() {
        MotionBox far = new MotionBox("00:11:22:33:44:01").mode(Protocol.MODE_PAN).rssi(-85);
        MotionBox near = new MotionBox("00:11:22:33:44:02").mode(Protocol.MODE_PAN).rssi(-50);
        app.start(far, near);

        assertEquals(EDEL_FRAGMENT_TYPE_SEARCH, app.screen());
        // Right after start, Search reports Scanning and keeps the abort button hidden.
        assertEquals("Scanning", app.text(R.id.searching_text));
        assertFalse(app.shown(R.id.searching_abort_button));
        assertTrue(app.runUntil(() -> app.text(R.id.searching_text).equals("Connecting"), 5));
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 5));

        // seen holds every screen runUntil passed through, so this proves configuration never
        // appeared, not just that it was left.
        assertFalse(app.seen.contains(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION));
        assertEquals("STATUS: Idle", app.text(R.id.status_text));
        // A connected box stops advertising. Near (-50) beats far (-85).
        assertFalse("the strongest box is connected", near.advertising());
        assertTrue(far.advertising());
    }

    @Test
    public void abortWhileSearchingGoesBackToDeviceConfiguration() {
        MotionBox tiltBox = new MotionBox("00:11:22:33:44:01").tiltModes(true);
        app.start(tiltBox);
        assertEquals(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, app.runUntil(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, 5));
        app.run(8);   // past the hint of the Search screen that scanned

        app.click(R.id.configuration_start_mode);   // page 0, Pan: a box with tilt modes does not fit
        app.run(1);
        assertEquals(EDEL_FRAGMENT_TYPE_SEARCH, app.screen());
        // When no box fits the mode, the text reads Searching rather than Scanning.
        assertEquals("Searching", app.text(R.id.searching_text));

        // click asserts the button is shown, so this also checks that abort appears in this state.
        app.click(R.id.searching_abort_button);
        assertEquals(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, app.runUntil(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, 2));
        // The box still advertises, so no connection was made.
        assertTrue(tiltBox.advertising());
    }
}
