/*
 * Covers the notices and recovery paths around a connected box. Dialogs.text reads the shown
 * notice as title and message joined by " | ", and is empty when none is shown; Dialogs.press
 * answers it by button text. The slow-motor notice depends on the box's motor type and on a saved
 * preference, and the overload notice on a failed move. A box that goes silent sends the app back
 * to search, or to the firmware screen if it never answered.
 */
package com.lornetec.motionbox;

import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_FIRMWARE;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_SEARCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornetec.motionbox.device.MotionBox;
import com.lornetec.motionbox.device.Protocol;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Notices: motor overload, the slow-motor notice, a box that stops answering. */
@RunWith(MotionBoxTestRunner.class)
public class NoticesTest {
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * Title of the slow-motor notice, the first part of Dialogs.text when that notice is up.
     */
    private static final String SLOW_MOTOR = "Important Notice about Motion Box";

    private MotionBox boxOnMain(MotionBox box) {
        app.start(box);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 10));
        // The extra second gives notices raised after connecting time to appear before a test
        // reads Dialogs.text.
        app.run(1);
        return box;
    }

    /**
     * The same background and foreground cycle as LeaveAppTest, ending one second after Main so
     * that a returning notice is already up.
     */
    private void leaveAndComeBack() {
        app.controller.pause().stop();
        app.run(1);
        app.controller.restart().resume().windowFocusChanged(true);
        assertEquals(EDEL_FRAGMENT_TYPE_SEARCH, app.runUntil(EDEL_FRAGMENT_TYPE_SEARCH, 1));
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 10));
        app.run(1);
    }

    @Test
    public void overloadShowsWhenTheBoxStopsAfterAMove() {
        // Low-speed motors: the slow-motor notice is not for this box.
        boxOnMain(new MotionBox("00:11:22:33:44:01").mode(Protocol.MODE_PAN).lowSpeedMotors(true, false)
                .motorOverload(true));
        // No notice at all, because lowSpeedMotors(true, false) keeps the slow-motor one away and
        // nothing has moved yet.
        assertEquals("", Dialogs.text());

        app.longClick(R.id.set_a_button);
        app.run(1);
        // A was just recorded where the box stands, so this tap is a move request; the
        // motorOverload(true) box reports it failed, which must raise the overload message within
        // 3 s.
        app.click(R.id.set_a_button);
        assertTrue(app.runUntil(() -> Dialogs.text().endsWith(" failed to move | "
                + app.activity.getString(R.string.motor_overload_message)), 3));
        Dialogs.press(app, "OK");
        app.run(2);
        // Two more seconds with no dialog show the overload notice is raised only once.
        assertEquals("once", "", Dialogs.text());
    }

    @Test
    public void slowMotorNoticeComesBackUntilNotInterested() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        boxOnMain(new MotionBox("00:11:22:33:44:01").mode(Protocol.MODE_PAN));
        assertEquals(SLOW_MOTOR + " | " + app.activity.getString(R.string.slow_motor_warning_message), Dialogs.text());
        // REMIND ME LATER only closes the notice; after the app comes back to the front it is
        // shown again.
        Dialogs.press(app, "REMIND ME LATER");
        assertEquals("", Dialogs.text());

        leaveAndComeBack();
        assertTrue(Dialogs.text().startsWith(SLOW_MOTOR));
        Dialogs.press(app, "NOT INTERESTED");
        // NOT INTERESTED stores isMotorDialogShowed in the SETTINGS preferences, and after the
        // next return the notice stays away.
        assertTrue(prefs.getBoolean("isMotorDialogShowed", false));

        leaveAndComeBack();
        assertEquals("", Dialogs.text());
    }

    @Test
    public void aBoxThatStopsAnsweringRestartsTheConnection() {
        MotionBox box = boxOnMain(new MotionBox("00:11:22:33:44:01").mode(Protocol.MODE_PAN).lowSpeedMotors(true, false));
        // Silencing a box already on Main must bring the search screen back within 10 s; once it
        // answers again the app must reconnect without ever having opened the firmware screen.
        box.silent(true);
        assertEquals(EDEL_FRAGMENT_TYPE_SEARCH, app.runUntil(EDEL_FRAGMENT_TYPE_SEARCH, 10));
        box.silent(false);
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 10));
        assertFalse(app.seen.contains(EDEL_FRAGMENT_TYPE_FIRMWARE));
    }

    @Test
    public void aBoxThatNeverAnswersItsVersionOpensTheFirmwareScreen() {
        // Silent from the start, the box never answers its version, and the firmware screen must
        // open within 15 s.
        app.start(new MotionBox("00:11:22:33:44:01").mode(Protocol.MODE_PAN).silent(true));
        assertEquals(EDEL_FRAGMENT_TYPE_FIRMWARE, app.runUntil(EDEL_FRAGMENT_TYPE_FIRMWARE, 15));
    }
}
