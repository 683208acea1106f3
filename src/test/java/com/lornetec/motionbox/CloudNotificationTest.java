/*
 * Checks that MainActivity shows a cloud notification as an alert dialog. It does so first from
 * the launch intent's title and message extras, then from a message passed through
 * MotionBoxMessagingService while the activity is in front. A bare broadcast without extras must
 * show nothing, and so must a message that arrives while the activity is paused.
 */
package com.lornetec.motionbox;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.lornetec.motionbox.device.MotionBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** Cloud notification: the dialog from the launch extras and from a message while in front. */
@RunWith(MotionBoxTestRunner.class)
public class CloudNotificationTest {
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * Puts the title and text only in the data map, so the service takes them through its data
     * fallbacks. The 0.1 s run lets the broadcast reach the activity and the dialog appear.
     */
    private void receive(String title, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("message", message);
        Robolectric.buildService(MotionBoxMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, null));
        app.run(0.1);
    }

    @Test
    public void launchExtrasAndAMessageInFrontShowTheDialog() {
        // Extras must be filled before start, which copies them onto the launch intent.
        app.extras.putString("title", "New firmware");
        app.extras.putString("message", "Version 0.31 is out.");
        app.start(new MotionBox("00:11:22:33:44:01"));
        assertEquals("New firmware | Version 0.31 is out.", Dialogs.text());
        Dialogs.press(app, "OK");
        // An empty string means no dialog is showing, so OK closed it.
        assertEquals("", Dialogs.text());

        receive("Workshop", "Saturday at ten.");
        assertEquals("Workshop | Saturday at ten.", Dialogs.text());
        Dialogs.press(app, "OK");

        // A broadcast without title and message shows nothing.
        app.activity.sendBroadcast(new Intent(MotionBoxMessagingService.CLOUD_NOTIFICATION_RECIEVED));
        app.run(0.1);
        assertEquals("", Dialogs.text());

        // The message that follows arrives while the activity is paused and must not produce a
        // dialog.
        app.controller.pause();
        receive("Away", "Not shown.");
        assertEquals("", Dialogs.text());
        app.controller.resume();
    }
}
