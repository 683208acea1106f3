package com.lornetec.motionbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lornetec.motionbox.device.MotionBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Record A / B (long press), go to A / B (tap) and stop while positioning. */
@RunWith(MotionBoxTestRunner.class)
public class PointsTest {
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * JUnit makes a new test instance per test, so each test gets its own fresh box.
     */
    private final MotionBox box = new MotionBox("00:11:22:33:44:01");

    @Test
    public void longPressesRecordWhereTheBoxStandsAndRefusePointsTooClose() {
        MainScreen.choose(app, 0, box);   // Pan
        assertEquals("point_a_idle on button_background_gradient", MainScreen.looks(app, R.id.set_a_button));

        app.longClick(R.id.set_a_button);
        app.run(0.5);
        assertEquals("NEW POSITION RECORDED", MainScreen.snackbar(app));
        assertEquals("point_a_active on active_gradient_background", MainScreen.looks(app, R.id.set_a_button));
        assertEquals(0f, EdelStateManager.INSTANCE.getStartPosition(), 0);
        // The 3 s wait lets the A snackbar leave before the next check expects none.
        app.run(3);

        app.longClick(R.id.set_b_button);   // where A is
        app.run(0.5);
        // B at the same place as A is refused: a toast, no snackbar, and B keeps its idle image.
        assertEquals("Point too close to A point.", ShadowToast.getTextOfLatestToast());
        assertNull(MainScreen.snackbar(app));
        assertEquals("point_b_idle on button_background_gradient", MainScreen.looks(app, R.id.set_b_button));

        MainScreen.push(app, R.id.manual_slide_view_2d, 140, 1);
        int there = box.position();
        // A 140-pixel push held for 1 s carries the box past 100, far enough from A for B to be
        // accepted.
        assertTrue(there > 100);
        app.longClick(R.id.set_b_button);
        app.run(0.5);
        assertEquals("NEW POSITION RECORDED", MainScreen.snackbar(app));
        assertEquals("point_b_active on active_gradient_background", MainScreen.looks(app, R.id.set_b_button));
        assertEquals(there, EdelStateManager.INSTANCE.getEndPosition(), 0);
        app.run(3);

        app.longClick(R.id.set_a_button);   // where B is
        app.run(0.5);
        assertEquals("Point too close to B point.", ShadowToast.getTextOfLatestToast());
        assertNull(MainScreen.snackbar(app));
    }

    @Test
    public void tapsGoToAOrBAndATapWhilePositioningStops() {
        MainScreen.choose(app, 0, box);
        app.click(R.id.set_a_button);
        // With no points recorded, each tap only shows a toast.
        assertEquals("A point must be set.", ShadowToast.getTextOfLatestToast());
        app.click(R.id.set_b_button);
        assertEquals("B point must be set.", ShadowToast.getTextOfLatestToast());
        MainScreen.recordAB(app, R.id.manual_slide_view_2d);
        // recordAB ends by recording B where the box stands, so this is B's position.
        int b = box.position();

        app.click(R.id.set_a_button);
        assertTrue(app.runUntil(() -> app.text(R.id.status_text).equals("STATUS: Positioning"), 1));
        assertEquals("STOP", app.text(R.id.go_button));
        assertTrue(app.runUntil(() -> app.text(R.id.status_text).equals("STATUS: Idle"), 5));
        assertEquals("GO", app.text(R.id.go_button));
        // A was recorded at position 0, where the box began.
        assertEquals(0, box.position());

        app.click(R.id.set_b_button);
        assertTrue(app.runUntil(() -> app.text(R.id.status_text).equals("STATUS: Positioning"), 1));
        // After 0.3 s the box is between A and B; the second tap on B stops it there, Idle within
        // half a second, and the next two seconds show it holds that position.
        app.run(0.3);
        app.click(R.id.set_b_button);   // stops it on the way
        assertTrue(app.runUntil(() -> app.text(R.id.status_text).equals("STATUS: Idle"), 0.5));
        int stopped = box.position();
        app.run(2);
        assertEquals(stopped, box.position());
        assertTrue(stopped > 0 && stopped < b);
    }
}
