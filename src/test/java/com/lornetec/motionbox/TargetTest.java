/*
 * Tests the auto-pan target view on the SliderONEPro pan-slide choice. page waits for the box's
 * reply, checks that exactly one of the four pages is visible, and checks that cancel shows only
 * on the step and locked pages. The test covers setting without A and B, the held pan button, both
 * steps, lock, clear, and cancel.
 */
package com.lornetec.motionbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.lornetec.motionbox.device.MotionBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Auto-pan target learning, the TargetView pages following the box. */
@RunWith(MotionBoxTestRunner.class)
public class TargetTest {
    @Rule
    public AppDriver app = new AppDriver();

    private final MotionBox box = new MotionBox("00:11:22:33:44:01").slave(0, 40, 60);
    /**
     * Order matters: an index in this array is the page number page returns.
     */
    private static final int[] PAGES = {R.id.target_idle_page, R.id.step_1_page, R.id.step_2_page, R.id.target_locked_page};

    /** Which page shows (0 idle, 1 step 1, 2 step 2, 3 locked), once the app has heard the box. */
    private int page() {
        // Lets the box's answer reach the view before the pages are read.
        app.run(0.3);
        int shown = -1;
        for (int i = 0; i < PAGES.length; i++) {
            if (app.view(PAGES[i]).isShown()) {
                // A second visible page fails here, since shown is no longer -1.
                assertEquals("one page at a time", -1, shown);
                shown = i;
            }
        }
        // Cancel must be shown on pages 1 to 3 and hidden when idle or when no page shows.
        assertEquals(shown > 0, app.view(R.id.target_view_cancel_button).isShown());
        return shown;
    }

    @Test
    public void setTheTwoStepsLockClearAndCancel() {
        MainScreen.choose(app, 3, box);   // SliderONEPro pan-slide
        assertTrue(app.shown(R.id.target_view));
        assertEquals(0, page());
        assertEquals("SET AUTOPAN", app.text(R.id.set_autopan_button));
        app.click(R.id.set_autopan_button);
        // Without A and B the first step is refused with a toast and the view stays idle.
        assertEquals("Please set A and B points", ShadowToast.getTextOfLatestToast());
        assertEquals(0, page());

        MainScreen.recordAB(app, R.id.manual_slide_view_1d);
        View cw = app.view(R.id.idle_pan_cw_button);   // held: the box turns; let go: it stops
        int before = box.position();
        MainScreen.touch(cw, MotionEvent.ACTION_DOWN, 1, 1);
        app.run(0.5);
        assertTrue(box.position() > before);
        MainScreen.touch(cw, MotionEvent.ACTION_UP, 1, 1);
        // After letting go, the box gets 0.3 s to stop, then must stay still for half a second.
        app.run(0.3);
        int stopped = box.position();
        app.run(0.5);
        assertEquals(stopped, box.position());

        app.click(R.id.set_autopan_button);
        assertEquals(1, page());
        // Step 1 moves on to step 2 by itself within 3 s.
        assertTrue(app.runUntil(() -> app.view(R.id.step_2_page).isShown(), 3));
        assertEquals(2, page());
        app.click(R.id.step_2_done_button);
        assertEquals(3, page());
        assertEquals("CLEAR AUTOPAN", app.text(R.id.clear_target_button));
        app.click(R.id.clear_target_button);
        assertEquals(0, page());

        app.click(R.id.set_autopan_button);
        assertEquals(1, page());
        app.click(R.id.target_view_cancel_button);
        assertEquals(0, page());
        // Three seconds after cancel nothing from the dropped step brings a page back.
        app.run(3);
        assertEquals(0, page());
    }
}
