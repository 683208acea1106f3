/*
 * Drives the device configuration screen for boxes that still need a mode. It checks the mode
 * carousel and its page dots, then follows each way of choosing a mode to the main screen. One
 * test steps the carousel with the arrows and presses START. The other taps a page and tells which
 * of two boxes the app connected to by which one stopped advertising.
 */
package com.lornetec.motionbox;

import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_SEARCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lornetec.motionbox.device.MotionBox;
import com.lornetec.motionbox.device.Protocol;
import com.lornetec.motionbox.lib.PanBoxMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Configure a box: the mode carousel, START or a tap on a page, selectMode, Main. */
@RunWith(MotionBoxTestRunner.class)
public class ConfigureTest {
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * The carousel shows one page at a time, so the first visible position is the page in view.
     */
    private int page() {
        RecyclerView pages = (RecyclerView) app.view(R.id.device_mode_recycler_view);
        return ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void startOnTheChosenPageConfiguresTheBoxAndShowsMain() {
        MotionBox box = new MotionBox("00:11:22:33:44:01");
        app.start(box);
        assertEquals(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, app.runUntil(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, 5));
        RecyclerView pages = (RecyclerView) app.view(R.id.device_mode_recycler_view);
        // Nine mode pages, and a single item decoration that draws the page dots.
        assertEquals(9, pages.getAdapter().getItemCount());
        assertEquals("page dots", 1, pages.getItemDecorationCount());
        assertEquals(0, page());

        app.click(R.id.configuration_arrow_right);
        // One second gives the carousel's scroll time to finish before the page is read.
        app.run(1);
        assertEquals(1, page());
        app.click(R.id.configuration_arrow_left);
        app.run(1);
        assertEquals(0, page());
        // Left on the first page stays on page 0: the carousel does not wrap round to the last
        // page.
        app.click(R.id.configuration_arrow_left);
        app.run(1);
        assertEquals(0, page());

        app.click(R.id.configuration_start_mode);
        // START switches to Search at once, before any connection is made.
        assertEquals(EDEL_FRAGMENT_TYPE_SEARCH, app.screen());
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 5));
        // Page 0 is the Pan mode, and the box's status now reports it back.
        assertEquals(PanBoxMode.PanBoxMode_MotionBox_Pan, EdelStateManager.INSTANCE.getPanBoxStatus().getMode());
        assertEquals("STATUS: Idle", app.text(R.id.status_text));
    }

    @Test
    public void aTapOnAPagePicksItsModeAndABoxThatFitsIt() {
        // panOnly has the stronger signal (-40 against -70), so connecting to it would mean signal
        // strength won over fit with the mode.
        MotionBox panOnly = new MotionBox("00:11:22:33:44:01").rssi(-40);
        MotionBox withTilt = new MotionBox("00:11:22:33:44:02").tiltModes(true).rssi(-70);
        app.start(panOnly, withTilt);
        assertEquals(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, app.runUntil(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, 5));
        app.click(R.id.configuration_arrow_right);
        app.run(1);
        app.click(R.id.configuration_arrow_right);
        app.run(1);
        assertEquals(2, page());

        RecyclerView pages = (RecyclerView) app.view(R.id.device_mode_recycler_view);
        // The tap goes to the page's item view itself, not to the START button.
        pages.getLayoutManager().findViewByPosition(2).performClick();   // page 2: Tilt
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 5));
        assertEquals(PanBoxMode.PanBoxMode_MotionBox_Tilt, EdelStateManager.INSTANCE.getPanBoxStatus().getMode());
        // The box with tilt modes stopped advertising, so it is the one connected, although it is
        // the weaker of the two.
        assertFalse(withTilt.advertising());
        assertTrue(panOnly.advertising());
    }
}
