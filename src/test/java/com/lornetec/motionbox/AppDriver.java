package com.lornetec.motionbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornetec.motionbox.device.MotionBox;
import com.lornetec.motionbox.fragments.EdelFragment;
import com.lornetec.motionbox.fragments.EdelFragmentType;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test plumbing shared by the app tests (use as a @Rule): starts MainActivity from the launcher
 * intent with stand-in boxes, runs the main looper, reads the screen and presses its controls.
 * After each test it leaves the app (pause, stop, destroy), as the app's statics outlive a test.
 */
public class AppDriver extends ExternalResource {
    private static final long FRAME_MS = 16;
    public ActivityController<MainActivity> controller;
    /** Extras the launch intent carries (set before start). */
    public final Bundle extras = new Bundle();
    public MainActivity activity;
    public Host host;
    /** The screens runUntil passed through, in order. */
    public final List<EdelFragmentType> seen = new ArrayList<>();

    /** Launches the app as a user does, in portrait with window focus, next to these boxes. */
    public AppDriver start(MotionBox... boxes) {
        RuntimeEnvironment.setQualifiers("+port");
        // The clock restarts for each test but AnimationUtils keeps the last time it reported,
        // which would hold animations (the carousel's scroll) until the clock passed it again.
        ReflectionHelpers.<ThreadLocal<?>>getStaticField(AnimationUtils.class, "sAnimationState").remove();
        ShadowChoreographer.setPaused(true);   // frames come as run() moves the clock
        host = new Host(boxes);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launcher.putExtras(extras);
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        run(0.1);   // the first frame draws the window
        controller.windowFocusChanged(true);
        run(0);
        return this;
    }

    /** Runs the main looper for this long, one 16 ms display frame at a time. */
    public void run(double seconds) {
        long left = (long) (seconds * 1000);
        do {
            long step = Math.min(FRAME_MS, left);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            left -= step;
        } while (left > 0);
    }

    /** Runs the looper in 0.1 s steps until the condition holds, at most the given seconds. */
    public boolean runUntil(BooleanSupplier condition, double seconds) {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            run(0.1);
            if (seen.isEmpty() || seen.get(seen.size() - 1) != screen()) seen.add(screen());
        }
        return condition.getAsBoolean();
    }

    /** Runs until the screen has this type and is drawn (at most the given seconds); returns the screen. */
    public EdelFragmentType runUntil(EdelFragmentType type, double seconds) {
        if (runUntil(() -> screen() == type, seconds)) run(0.1);
        return screen();
    }

    /** The top screen in the fragment container. */
    public EdelFragmentType screen() {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return top instanceof EdelFragment ? ((EdelFragment) top).getFragmentType() : null;
    }

    public View screenView() {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return top == null ? null : top.getView();
    }

    /** A view of the top screen, else of the activity (status bar). */
    public View view(int id) {
        View screen = screenView();
        View view = screen == null ? null : screen.findViewById(id);
        if (view == null) view = activity.findViewById(id);
        if (view == null) throw new AssertionError("no view " + name(id));
        return view;
    }

    public void click(int id) {
        View view = view(id);
        if (!view.isShown()) throw new AssertionError(name(id) + " is not shown");
        view.performClick();
        run(0);
    }

    public void longClick(int id) {
        View view = view(id);
        if (!view.isShown()) throw new AssertionError(name(id) + " is not shown");
        view.performLongClick();
        run(0);
    }

    /** The user switches to another app for a while and back: focus, pause, stop, then back. */
    public void awayFor(double seconds) {
        controller.windowFocusChanged(false).pause().stop();
        run(seconds);
        controller.restart().resume().windowFocusChanged(true);
        run(0);
    }

    /** Types into a field as a user does: focus it, replace its text, press Done. */
    public void type(int id, String text) {
        EditText field = (EditText) view(id);
        if (!field.isShown()) throw new AssertionError(name(id) + " is not shown");
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run(0);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public boolean shown(int id) {
        return view(id).isShown();
    }

    /** The texts of every shown TextView (buttons included) of the top screen. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collectTexts(screenView(), texts);
        return texts;
    }

    /** The status bar: status text, battery icons (or "gone") and the unit labels when shown. */
    public String statusBar() {
        StringBuilder bar = new StringBuilder(text(R.id.status_text));
        bar.append(" | battery ").append(icon(R.id.battery_indicator));
        for (int id : new int[] {R.id.master_name_text, R.id.slave_name_text}) {
            if (shown(id)) bar.append(" | ").append(text(id));
        }
        bar.append(" | slave battery ").append(icon(R.id.slave_battery_indicator));
        return bar.toString();
    }

    /** The drawable name of an image view ("gone", "none"; " (blinking)" while it blinks). */
    public String icon(int id) {
        ImageView image = (ImageView) view(id);
        if (!image.isShown()) return "gone";
        if (image.getDrawable() == null) return "none";
        int res = shadowOf(image.getDrawable()).getCreatedFromResId();
        String name = res == 0 ? "?" : activity.getResources().getResourceEntryName(res);
        return image.getAnimation() != null ? name + " (blinking)" : name;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view == null || !view.isShown()) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) texts.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    private String name(int id) {
        return activity.getResources().getResourceEntryName(id);
    }

    @Override
    protected void after() {
        if (controller != null) controller.pause().stop().destroy();
    }
}
