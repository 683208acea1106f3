/*
 * Tests the timelapse setup screen and holds static helpers that TimelapseRunTest reuses:
 * mainWithAandB reaches setup with A and B recorded, touch sends events at fractions of a view's
 * size, and scroll drags wheel pickers. The helpers type, dialog and answer handle fields and
 * alert dialogs. The first test follows duration, photo count, interval, fps, the three tabs and
 * direction, then checks what START stored. The second checks the warper's minimum frame count and
 * the confirmation before a time-warped start.
 */
package com.lornetec.motionbox;

import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_LOCATING;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_TIMELAPSE_START;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_TIMELAPSE_STATUS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lornetec.motionbox.device.MotionBox;
import com.lornetec.motionbox.device.Protocol;
import com.lornetec.motionbox.lib.PanBoxAction;
import com.lornetec.motionbox.lib.PanBoxState;
import com.lornetec.motionbox.lib.TimelapseStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Timelapse setup: pickers, photo count / interval, warpers, fps, direction, START. */
@RunWith(MotionBoxTestRunner.class)
public class TimelapseSetupTest {
    @Rule
    public AppDriver app = new AppDriver();

    /** Connects a Pan box, records A, moves it with the joystick, records B: Main with A and B. */
    static MotionBox mainWithAandB(AppDriver app) {
        // The joystick push to 95 % of its width for 2 s puts B away from A.
        MotionBox box = new MotionBox("00:11:22:33:44:01").mode(Protocol.MODE_PAN);
        app.start(box);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 5));
        // A finger on the screen: the window is in touch mode, as on a phone.
        ReflectionHelpers.callInstanceMethod(app.activity.getWindow().getDecorView().getViewRootImpl(),
                "ensureTouchMode", ClassParameter.from(boolean.class, true));
        app.longClick(R.id.set_a_button);
        app.run(1);
        View stick = app.view(R.id.manual_slide_view_2d);
        touch(stick, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(stick, MotionEvent.ACTION_MOVE, 0.95f, 0.5f);
        app.run(2);
        touch(stick, MotionEvent.ACTION_UP, 0.95f, 0.5f);
        app.run(1);
        app.longClick(R.id.set_b_button);
        app.run(1);
        app.click(R.id.timelapse_button);
        assertEquals(EDEL_FRAGMENT_TYPE_TIMELAPSE_START, app.runUntil(EDEL_FRAGMENT_TYPE_TIMELAPSE_START, 2));
        return box;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are fractions of the view, so 0.5, 0.5 is its centre; down time and event
        // time are both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth(), y * view.getHeight(), 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once dispatched.
        event.recycle();
    }

    /** Drags a wheel picker up by this many items (down when negative). */
    static void scroll(AppDriver app, int picker, int items) {
        View wheel = app.view(picker);
        // Five rows show, so one item is a fifth of the height: items 1 drags from 0.5 to 0.3 of
        // the height, and items 30 ends six heights above, outside the view.
        float rows = items / 5f;   // five rows show
        touch(wheel, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(wheel, MotionEvent.ACTION_MOVE, 0.5f, 0.5f - rows / 2);
        touch(wheel, MotionEvent.ACTION_UP, 0.5f, 0.5f - rows);
        app.run(0);
    }

    /** Taps the field, types the text and presses Done. */
    static void type(AppDriver app, int field, String text) {
        EditText edit = (EditText) app.view(field);
        // Fails if the field cannot take focus.
        assertTrue(edit.requestFocus());
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.run(0);
    }

    static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has shown or the latest one was dismissed.
        return dialog != null && dialog.isShowing() ? Shadows.shadowOf(dialog).getMessage().toString() : null;
    }

    static void answer(AppDriver app, int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // A tenth of a second lets the button's handler run.
        app.run(0.1);
    }

    /** The screen's shown texts in one line: the shown warper's labels come between the tabs and RESET. */
    private String shownTexts() {
        return String.join(" ", app.visibleTexts());
    }

    private String clip() {
        return app.text(R.id.timelapse_start_duration_seconds_text);
    }

    @Test
    public void setupFollowsEveryChangeAndStartSendsIt() {
        mainWithAandB(app);
        app.click(R.id.timelapse_back_button);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 1));
        app.click(R.id.timelapse_button);
        assertEquals(EDEL_FRAGMENT_TYPE_TIMELAPSE_START, app.runUntil(EDEL_FRAGMENT_TYPE_TIMELAPSE_START, 2));

        // The move takes 6.84 s: 171 photos, one hour, 25 fps.
        assertEquals("171", app.text(R.id.timelapse_start_photo_count_edit));
        // 3600 s over 171 photos is 21.053 s each; 171 frames at 25 fps is 6.84 s.
        assertEquals("21.053", app.text(R.id.timelapse_start_interval_edit));
        assertEquals("6.8 sec at", clip());

        scroll(app, R.id.timelapse_duration_minute_picker, 30);       // 1 h 30
        // 1 h 30 is 5400 / 171 = 31.578947; 30 min is 1800 / 171 = 10.526316.
        assertEquals("31.578947", app.text(R.id.timelapse_start_interval_edit));
        scroll(app, R.id.timelapse_duration_hour_picker, -1);         // 30 min
        assertEquals("10.526316", app.text(R.id.timelapse_start_interval_edit));
        // Zero duration is refused with a toast and the pickers return to one hour, 3600 / 171.
        scroll(app, R.id.timelapse_duration_minute_picker, -30);      // 0: refused, back to 1 h
        assertEquals("Duration should be greater than 0", ShadowToast.getTextOfLatestToast());
        assertEquals("21.052631", app.text(R.id.timelapse_start_interval_edit));
        // A two-hour delay, sent later as 7200 s.
        scroll(app, R.id.timelapse_start_in_hour_picker, 2);          // starts in 2 h

        type(app, R.id.timelapse_start_photo_count_edit, "300");
        // 3600 / 300 = 12.0 s each, and 300 frames at 25 fps is 12.0 s.
        assertEquals("12.0", app.text(R.id.timelapse_start_interval_edit));
        assertEquals("12.0 sec at", clip());
        type(app, R.id.timelapse_start_interval_edit, "10");
        // An interval sets the count instead: 3600 / 10 = 360 photos, 14.4 s at 25 fps.
        assertEquals("360", app.text(R.id.timelapse_start_photo_count_edit));
        assertEquals("14.4 sec at", clip());

        app.click(R.id.timelapse_start_motion_warper_tab);
        // Each tab first shows its explanation; the positive button switches to it.
        assertEquals(app.activity.getString(R.string.motion_warper_dialog_message), dialog());
        answer(app, AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.shown(R.id.timelapse_start_motion_warper_view));
        assertFalse(app.shown(R.id.timelapse_start_interval_tab_context));
        // Eight labels at k/7: 1/7 of 100 rounds to 14 %, and 1/7 of 14.4 s is 2.06, shown as
        // 2.1sec.
        assertTrue(shownTexts(), shownTexts().contains("TIME WARPER %0 %14 %29 %43 %57 %71 %86 %100"
                + " 0.0sec 2.1sec 4.1sec 6.2sec 8.2sec 10.3sec 12.3sec 14.4sec RESET"));

        app.click(R.id.timelapse_start_time_warper_tab);
        assertEquals(app.activity.getString(R.string.time_warper_dialog_message), dialog());
        answer(app, AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.shown(R.id.timelapse_start_time_warper_view));
        assertFalse(app.shown(R.id.timelapse_start_motion_warper_view));
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        long startsAt = SystemClock.uptimeMillis() + 2 * 3600_000L;   // the app's clock here
        String texts = shownTexts();
        // Time-warper labels are clock times, from the start two hours ahead to one hour later.
        assertTrue(texts, texts.contains("TIME WARPER " + clock.format(new Date(startsAt)) + " "));
        assertTrue(texts, texts.contains(" " + clock.format(new Date(startsAt + 3600_000L)) + " 0.0sec "));
        assertTrue(texts, texts.contains(" 12.3sec 14.4sec RESET"));

        app.click(R.id.timelapse_start_interval_tab);
        assertEquals(app.activity.getString(R.string.interval_dialog_message), dialog());
        answer(app, AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.shown(R.id.timelapse_start_interval_tab_context));
        assertFalse(app.shown(R.id.timelapse_start_time_warper_view));

        type(app, R.id.timelapse_start_fps_edit, "30");
        // At 30 fps the 360 frames last 12.0 s.
        assertEquals("12.0 sec at", clip());
        assertEquals(30, app.activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getInt("FPS", 0));
        // A cleared field reads "0"; leaving it keeps 30 fps.
        type(app, R.id.timelapse_start_fps_edit, "");
        app.view(R.id.timelapse_start_fps_edit).clearFocus();
        // Leaving the emptied field keeps 30 fps and the clip length.
        assertEquals("30", app.text(R.id.timelapse_start_fps_edit));
        assertEquals("12.0 sec at", clip());
        assertEquals(30, app.activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getInt("FPS", 0));

        app.click(R.id.timelapse_duration_info_button);
        assertEquals(app.activity.getString(R.string.timelapse_duration_info), dialog());
        answer(app, AlertDialog.BUTTON_POSITIVE);

        app.click(R.id.timelapse_start_slide_direction_switch);
        app.click(R.id.timelapse_start_button);
        assertEquals(EDEL_FRAGMENT_TYPE_LOCATING, app.runUntil(EDEL_FRAGMENT_TYPE_LOCATING, 2));
        assertEquals(PanBoxAction.PanBoxAction_B_to_A, EdelStateManager.INSTANCE.getPanBoxStatus().getLastPanBoxAction());
        TimelapseStatus sent = EdelStateManager.INSTANCE.getTimelapseStatus();
        assertEquals(360, sent.getShotCounterTotalPlanned());
        // 360 planned shots, the 2-hour delay as 7200 s, and the one-hour duration as 3600 s.
        assertEquals(7200, sent.getPostponeTimeSec());
        assertEquals(3600, sent.getHowLongAreWeHereForSec());
    }

    @Test
    public void motionWarperNeedsEightFramesAShotAndATimeWarpedStartIsConfirmed() {
        mainWithAandB(app);
        type(app, R.id.timelapse_start_photo_count_edit, "5");
        // 5 frames at 25 fps is 0.2 s.
        assertEquals("0.2 sec at", clip());
        app.click(R.id.timelapse_start_motion_warper_tab);
        // Too few frames: the motion tab is refused and the interval tab stays shown.
        assertEquals("Total frame count should be at least 6", dialog());
        answer(app, AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.shown(R.id.timelapse_start_interval_tab_context));

        type(app, R.id.timelapse_start_photo_count_edit, "300");
        app.click(R.id.timelapse_start_motion_warper_tab);
        answer(app, AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.shown(R.id.timelapse_start_motion_warper_view));
        type(app, R.id.timelapse_start_photo_count_edit, "5");
        // With the motion warper on, typing 5 is refused and the count goes back to 300 with its
        // 12.0 s interval.
        assertEquals("Total frame count should be at least 6", dialog());
        answer(app, AlertDialog.BUTTON_POSITIVE);
        assertEquals("300", app.text(R.id.timelapse_start_photo_count_edit));
        assertEquals("12.0", app.text(R.id.timelapse_start_interval_edit));
        assertEquals("12.0 sec at", clip());

        app.click(R.id.timelapse_start_time_warper_tab);
        answer(app, AlertDialog.BUTTON_POSITIVE);
        app.click(R.id.timelapse_start_button);
        // A time-warped start first warns with the shortest interval, 3600 / 300 = 12.0 s.
        assertEquals("The calculated shortest interval for this timelapse is 12.0 seconds.  Make sure you set your"
                + " cameras shutter speed faster than this amount.", dialog());
        answer(app, AlertDialog.BUTTON_NEGATIVE);
        app.run(1);
        assertEquals(EDEL_FRAGMENT_TYPE_TIMELAPSE_START, app.screen());
        // Answering no keeps the setup screen and the box idle; answering yes starts the run.
        assertEquals(PanBoxState.PanBoxState_Idle, EdelStateManager.INSTANCE.getPanBoxStatus().getState());
        app.click(R.id.timelapse_start_button);
        answer(app, AlertDialog.BUTTON_POSITIVE);
        assertEquals(EDEL_FRAGMENT_TYPE_TIMELAPSE_STATUS, app.runUntil(EDEL_FRAGMENT_TYPE_TIMELAPSE_STATUS, 2));
        assertEquals(300, EdelStateManager.INSTANCE.getTimelapseStatus().getShotCounterTotalPlanned());
    }
}
