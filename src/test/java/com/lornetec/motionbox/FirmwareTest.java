/*
 * Checks the firmware update flow. A box built with firmware(0, 20) is sent to the Firmware screen
 * after connecting. After START the button is disabled, and the packet and progress texts count up
 * until a finish dialog appears. OK on that dialog closes the app. One test loses an exchange
 * during the update and still expects it to finish. Another checks the slave update dialog, and
 * that its OK drops the link and returns to configuration.
 */
package com.lornetec.motionbox;

import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_FIRMWARE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lornetec.motionbox.device.MotionBox;
import com.lornetec.motionbox.device.Protocol;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Firmware: the gate on an old version, the update run and its end; the slave dialog. */
@RunWith(MotionBoxTestRunner.class)
public class FirmwareTest {
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * The finish dialog as Dialogs.text renders it: title and message joined by " | ".
     */
    private static final String FINISHED = "Firmware Update Finished! | Reset your Motion BOX and restart the app";

    private MotionBox oldBoxOnTheFirmwareScreen() {
        MotionBox box = new MotionBox("00:11:22:33:44:01").mode(Protocol.MODE_PAN).firmware(0, 20);
        app.start(box);
        // The Firmware screen must appear within 10 s of start. The box is returned so that each
        // test can drive and inspect it.
        assertEquals(EDEL_FRAGMENT_TYPE_FIRMWARE, app.runUntil(EDEL_FRAGMENT_TYPE_FIRMWARE, 10));
        return box;
    }

    @Test
    public void oldFirmwareOpensTheFirmwareScreenAndStartSendsTheImage() {
        MotionBox box = oldBoxOnTheFirmwareScreen();

        app.click(R.id.firmware_start_button);
        // The button is disabled straight after the click, while the update is running.
        assertFalse(app.view(R.id.firmware_start_button).isEnabled());
        assertTrue(app.runUntil(() -> app.text(R.id.firmware_packet_text).equals("10 out of 20 packets sent."), 10));
        // Progress is packets sent over the total: 10 of 20 reads 50%.
        assertEquals("PROGRESS: 50%", app.text(R.id.firmware_progress_text));
        assertTrue(app.runUntil(() -> Dialogs.text().equals(FINISHED), 10));
        assertEquals("20 out of 20 packets sent.", app.text(R.id.firmware_packet_text));
        assertEquals("PROGRESS: 100%", app.text(R.id.firmware_progress_text));

        Dialogs.press(app, "OK");
        // OK on the finish dialog finishes the activity, and the box now reports the new firmware
        // string.
        assertTrue(app.activity.isFinishing());
        assertEquals("0.30", box.firmware());
    }

    @Test
    public void aStrayReplyWhileWaitingForTheBootloaderDoesNotStallTheUpdate() {
        MotionBox box = oldBoxOnTheFirmwareScreen();
        app.click(R.id.firmware_start_button);
        // The reset is answered; the ack goes out 500 ms later and is lost, while a late reply comes.
        assertTrue(app.runUntil(() -> app.text(R.id.firmware_packet_text).equals("1 out of 20 packets sent."), 5));
        // While the box is silent, the ack sent in the next second is lost; sendStatus pushes the
        // late reply into that same window.
        box.silent(true);
        box.sendStatus();
        app.run(1);
        box.silent(false);

        // 20 s leaves room for the ack to be sent again and the remaining packets to follow.
        assertTrue("the ack is sent again", app.runUntil(() -> Dialogs.text().equals(FINISHED), 20));
    }

    @Test
    public void slaveFirmwareBelowTheModesMinimumAsksForAnUpdate() {
        // Low-speed motors: no motor notice on top of the dialog.
        MotionBox box = new MotionBox("00:11:22:33:44:01").mode(Protocol.MODE_SLIDERONEPRO_PAN_SLIDE).slave(0, 33, 80)
                .lowSpeedMotors(true, true);
        app.start(box);
        // The dialog is matched by its message string resource, so the assertion does not depend
        // on its title.
        assertTrue(app.runUntil(() -> Dialogs.text().contains(app.activity.getString(R.string.slave_version_update_text)), 10));

        Dialogs.press(app, "OK");
        // Host notices a closed GATT only on its 250 ms tick. The extra half second lets the box
        // learn of the drop and advertise again.
        assertEquals(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, app.runUntil(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, 2));
        app.run(0.5);
        assertTrue("the link is dropped", box.advertising());
    }
}
