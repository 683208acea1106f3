package com.lornetec.motionbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lornetec.motionbox.device.MotionBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Manual move: the joystick in pan/tilt modes, the slider in the slider modes. */
@RunWith(MotionBoxTestRunner.class)
public class ManualMoveTest {
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * Each test sets this before calling holdAndLetGo, which reads its position.
     */
    private MotionBox box;

    /** Holds the pad pushed for a second: the box moves while held, stops on release. */
    private void holdAndLetGo(int padId, float dx, float dy, String moving) {
        MainScreen.press(app, padId, dx, dy);
        // press leaves the finger down, so the moving status must appear within half a second
        // while the pad is still held.
        assertTrue(app.runUntil(() -> app.text(R.id.status_text).equals(moving), 0.5));
        int early = box.position();
        app.run(0.5);
        assertTrue(box.position() > early);
        MainScreen.release(app, padId);
        assertEquals("STATUS: Idle", app.text(R.id.status_text));
        // release has already run half a second, so the box should be still by now; the extra
        // second shows it stays there.
        int stopped = box.position();
        app.run(1);
        assertEquals(stopped, box.position());
    }

    @Test
    public void theJoystickTiltsTheBoxWhileHeldInTiltMode() {
        box = new MotionBox("00:11:22:33:44:01").tiltModes(true);
        MainScreen.choose(app, 2, box);   // Tilt
        // With no slave set, the status bar ends in "slave battery gone", unlike the slider test
        // below.
        assertEquals("STATUS: Idle | battery battery_full | slave battery gone", app.statusBar());
        assertTrue(app.shown(R.id.manual_slide_view_2d));
        assertFalse(app.view(R.id.manual_slide_view_1d).isShown());
        holdAndLetGo(R.id.manual_slide_view_2d, 0, 20, "STATUS: Tilting");   // down
    }

    @Test
    public void theSliderMovesTheSlideWhileHeldInSliderModes() {
        box = new MotionBox("00:11:22:33:44:01").slave(0, 40, 60);
        MainScreen.choose(app, 3, box);   // SliderONEPro pan-slide
        // The slave(...) box adds the M: and S: fields and a slave battery level to the status
        // bar.
        assertEquals("STATUS: Idle | battery battery_full | M: | S: | slave battery battery_3", app.statusBar());
        assertTrue(app.shown(R.id.manual_slide_view_1d));
        assertFalse(app.view(R.id.manual_slide_view_2d).isShown());
        holdAndLetGo(R.id.manual_slide_view_1d, 140, 0, "STATUS: Sliding");
    }
}
