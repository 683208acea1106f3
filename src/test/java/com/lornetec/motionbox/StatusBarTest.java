/*
 * Steps a simulated box and its slave unit through battery levels and charging on the Pan-tilt
 * choice, and checks the status-bar summary after each change, with a half-second run letting the
 * new state reach the screen. A joystick press shows "Sliding" and releasing it returns to "Idle"
 * at once.
 */
package com.lornetec.motionbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lornetec.motionbox.device.MotionBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The status bar, state text and the two battery icons. */
@RunWith(MotionBoxTestRunner.class)
public class StatusBarTest {
    @Rule
    public AppDriver app = new AppDriver();

    @Test
    public void statusAndBatteriesFollowTheBox() {
        MotionBox box = new MotionBox("00:11:22:33:44:01").battery(10, false).slave(0, 40, 10);
        MainScreen.choose(app, 1, box);   // Pan-tilt: two units
        assertEquals("STATUS: Idle | battery battery_low_red_0_digit (blinking) | P: | T: | slave battery battery_low_red_0_digit (blinking)",
                app.statusBar());

        // Charging replaces both battery icons with the plug icon whatever the level.
        box.battery(10, true).slaveCharging(true);
        app.run(0.5);
        assertEquals("STATUS: Idle | battery pludged_icon | P: | T: | slave battery pludged_icon", app.statusBar());
        box.battery(50, false).slaveCharging(false).slave(0, 40, 30);
        app.run(0.5);
        // The main unit at 50 % shows battery_2; raising the slave's third value from 10 to 30
        // moves its icon from the 0-digit to the 1-digit low icon.
        assertEquals("STATUS: Idle | battery battery_2 | P: | T: | slave battery battery_low_red_1_digit", app.statusBar());
        box.battery(70, false);
        app.run(0.5);
        // The trailing " |" makes the match hit the main unit's icon, not the slave's; 70 % shows
        // battery_3 and 80 % full.
        assertTrue(app.statusBar().contains("battery battery_3 |"));
        box.battery(80, false);
        app.run(0.5);
        assertTrue(app.statusBar().contains("battery battery_full |"));

        // Holding the joystick away from its centre starts a slide.
        MainScreen.press(app, R.id.manual_slide_view_2d, 140, 0);
        app.run(0.5);
        assertEquals("STATUS: Sliding", app.text(R.id.status_text));
        MainScreen.release(app, R.id.manual_slide_view_2d);
        assertEquals("STATUS: Idle", app.text(R.id.status_text));
    }
}
