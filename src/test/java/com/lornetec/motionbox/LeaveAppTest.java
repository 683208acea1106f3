package com.lornetec.motionbox;

import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_SEARCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lornetec.motionbox.device.MotionBox;
import com.lornetec.motionbox.device.Protocol;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Leaving the app: the link drops and the state clears; back in front, it reconnects. */
@RunWith(MotionBoxTestRunner.class)
public class LeaveAppTest {
    @Rule
    public AppDriver app = new AppDriver();

    @Test
    public void leavingDropsTheLinkAndComingBackReconnects() {
        MotionBox box = new MotionBox("00:11:22:33:44:01").mode(Protocol.MODE_PAN);
        app.start(box);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 10));

        // Pause comes before stop, the order Android uses when the app leaves the front; the
        // one-second run gives the disconnect time to reach the box.
        app.controller.pause().stop();
        app.run(1);
        assertTrue("the link is dropped", box.advertising());
        assertNull(EdelStateManager.INSTANCE.getPanBoxStatus());
        assertNull(EdelStateManager.INSTANCE.getSliderVersionInfo());

        app.controller.restart().resume().windowFocusChanged(true);
        // The search screen must come within a second, before the ten seconds allowed for reaching
        // Main again.
        assertEquals(EDEL_FRAGMENT_TYPE_SEARCH, app.runUntil(EDEL_FRAGMENT_TYPE_SEARCH, 1));
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 10));
        assertFalse(box.advertising());
    }
}
