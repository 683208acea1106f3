/*
 * Tests the main screen's GO button against a simulated box chosen through MainScreen's helpers.
 * GO without A and B is refused with a toast. Once A and B are recorded, the duration estimate
 * follows speed, easing and the two idle times, and a GO slide lasts that long while the B-to-A
 * bar fills. A long press on GO keeps the box moving between A and B until STOP, after which it
 * stays put.
 */
package com.lornetec.motionbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lornetec.motionbox.components.HorizontalSeekBar;
import com.lornetec.motionbox.device.MotionBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** GO slides A to B once, a long press loops, STOP; progress bar; the duration estimate. */
@RunWith(MotionBoxTestRunner.class)
public class SlideTest {
    @Rule
    public AppDriver app = new AppDriver();

    private final MotionBox box = new MotionBox("00:11:22:33:44:01");

    private int width(int id) {
        // The app draws each direction's fill by setting the layout width, so 0 means that bar is
        // empty.
        return app.view(id).getLayoutParams().width;
    }

    /**
     * Taps the field, sets the text and presses Done; the run lets the app act on the edit before
     * the next read.
     */
    private void type(int id, String text) {
        EditText field = (EditText) app.view(id);
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.run(0);
    }

    @Test
    public void theDurationFollowsSpeedEasingAndIdleAndGoSlidesThatLong() {
        MainScreen.choose(app, 0, box);
        app.click(R.id.go_button);
        assertEquals("Both A and B points must be set to use this feature.", ShadowToast.getTextOfLatestToast());
        assertEquals("- sec", app.text(R.id.duration_value_text));
        assertEquals("37.0", app.text(R.id.speed_value_text));
        MainScreen.recordAB(app, R.id.manual_slide_view_2d);
        float atDefaults = MainScreen.seconds(app);   // speed 37 %, easing 0.2 / 0.2

        HorizontalSeekBar bar = (HorizontalSeekBar) app.view(R.id.speed_seek_bar);
        MainScreen.slide(app, bar, bar.getWidth() / 2f, bar.getWidth());
        assertEquals("100.0", app.text(R.id.speed_value_text));
        float full = MainScreen.seconds(app);
        // The time scales inversely with speed: going from 37 % to 100 % multiplies it by 0.37, so
        // an 10 s estimate becomes 3.7 s.
        assertEquals(atDefaults * 0.37f, full, 0.1);
        type(R.id.speed_value_text, "50");
        assertEquals(50f, bar.getProgress(), 0);
        float half = MainScreen.seconds(app);
        // Half of full speed doubles the time.
        assertEquals(2 * full, half, 0.15);

        View easing = app.view(R.id.easing_seekbar);   // ease-in thumb from 0.2 to 0
        MainScreen.slide(app, easing, easing.getWidth() * 0.2f, 0);
        float eased = MainScreen.seconds(app);
        // With easing 0.2 and 0.2 the move costs a factor of 1 + 0.2 + 0.2 = 1.4; dropping ease-in
        // leaves 1.2, so 10 s becomes about 8.57 s.
        assertEquals(half * 1.2f / 1.4f, eased, 0.1);
        ((EditText) app.view(R.id.left_idle_edit)).append("1");
        ((EditText) app.view(R.id.right_idle_edit)).append("2");
        // Idle fields now read 1 and 2, so the estimate grows by 1 + 2 = 3 s.
        app.run(0);
        assertEquals(eased + 3, MainScreen.seconds(app), 0.05);

        // Start time for comparing the real run with the estimate.
        long go = SystemClock.uptimeMillis();
        app.click(R.id.go_button);   // the box stands at B: it slides back to A
        assertTrue(app.runUntil(() -> app.text(R.id.status_text).equals("STATUS: Panning"), 1));
        assertEquals("STOP", app.text(R.id.go_button));
        // The box starts at B, so only the B-to-A bar fills and it grows over time.
        assertTrue(app.runUntil(() -> width(R.id.go_button_btoa_background) > 0, 3));   // B to A fills from the end
        int before = width(R.id.go_button_btoa_background);
        app.run(0.5);
        assertTrue(width(R.id.go_button_btoa_background) > before);
        assertEquals(0, width(R.id.go_button_atob_background));
        assertTrue(app.runUntil(() -> app.text(R.id.status_text).equals("STATUS: Idle"), 20));
        // The whole slide, idles included, takes the estimate to within 0.3 s.
        assertEquals(MainScreen.seconds(app), (SystemClock.uptimeMillis() - go) / 1000f, 0.3);
        assertEquals(0, box.position());
        assertEquals("GO", app.text(R.id.go_button));
        // After stopping, the fill is cleared shortly afterwards.
        app.run(0.3);
        assertEquals(0, width(R.id.go_button_btoa_background));
    }

    @Test
    public void aLongPressOnGoLoopsUntilStop() {
        MainScreen.choose(app, 0, box);
        MainScreen.recordAB(app, R.id.manual_slide_view_2d);
        // Position at B, used as the target for the loop's return.
        int b = box.position();
        float pass = MainScreen.seconds(app);

        app.longClick(R.id.go_button);
        // A margin of 20 steps counts as arrived at A or B; each wait allows one pass plus a
        // second.
        assertTrue(app.runUntil(() -> box.position() < 20, pass + 1));   // at A
        assertTrue(app.runUntil(() -> width(R.id.go_button_atob_background) > 0, pass));   // on its way back to B
        assertEquals("STOP", app.text(R.id.go_button));
        assertTrue(app.runUntil(() -> box.position() > b - 20, pass + 1));   // at B again
        app.run(0.5);
        assertEquals("STATUS: Panning", app.text(R.id.status_text));

        app.click(R.id.go_button);
        assertTrue(app.runUntil(() -> app.text(R.id.status_text).equals("STATUS: Idle"), 0.5));
        assertEquals("GO", app.text(R.id.go_button));
        int stopped = box.position();
        // After STOP the box must not move over a whole pass.
        app.run(pass);
        assertEquals(stopped, box.position());
    }
}
