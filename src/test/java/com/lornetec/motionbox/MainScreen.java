package com.lornetec.motionbox;

import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornetec.motionbox.device.MotionBox;

/** What the Main screen tests share: choose a mode as a user does, touch controls, read images. */
final class MainScreen {
    private MainScreen() {}

    /** Starts the app next to this unconfigured box and starts the mode of this carousel page. */
    static void choose(AppDriver app, int page, MotionBox box) {
        app.start(box);
        assertEquals(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, app.runUntil(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, 5));
        for (int i = 0; i < page; i++) {
            app.click(R.id.configuration_arrow_right);
            app.run(1);
        }
        app.click(R.id.configuration_start_mode);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 10));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger down on the view at x, slid to toX, lifted. */
    static void slide(AppDriver app, View view, float x, float toX) {
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, y);
        touch(view, MotionEvent.ACTION_UP, toX, y);
        app.run(0);
    }

    /** Puts a finger on the manual-move thumb of this pad and pushes it by (dx, dy) pixels. */
    static void press(AppDriver app, int padId, float dx, float dy) {
        View pad = app.view(padId);
        View thumb = pad.findViewById(R.id.manual_slide_thumb);
        float x = thumb.getX() + thumb.getWidth() / 2f, y = thumb.getY() + thumb.getHeight() / 2f;
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        touch(pad, MotionEvent.ACTION_MOVE, x + dx, y + dy);
    }

    static void release(AppDriver app, int padId) {
        touch(app.view(padId), MotionEvent.ACTION_UP, 0, 0);
        app.run(0.5);
    }

    /** Pushes the pad's thumb by dx for the seconds, lets go. */
    static void push(AppDriver app, int padId, float dx, double seconds) {
        press(app, padId, dx, 0);
        app.run(seconds);
        release(app, padId);
    }

    /** Records A where the box stands, moves it with the pad, records B there. */
    static void recordAB(AppDriver app, int padId) {
        app.longClick(R.id.set_a_button);
        push(app, padId, 140, 1);
        app.longClick(R.id.set_b_button);
        app.run(0.5);
    }

    /** The drawable names of an image button: its image "on" its background. */
    static String looks(AppDriver app, int id) {
        ImageView view = (ImageView) app.view(id);
        return name(app, view.getDrawable()) + " on " + name(app, view.getBackground());
    }

    private static String name(AppDriver app, Drawable drawable) {
        return app.activity.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    /** The text of the snackbar on screen, or null. */
    static String snackbar(AppDriver app) {
        TextView text = app.activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null || !text.isShown() ? null : text.getText().toString();
    }

    static float seconds(AppDriver app) {
        return Float.parseFloat(app.text(R.id.duration_value_text).replace(" sec", ""));
    }
}
