/*
 * Checks the Main screen's menu button. It opens a Caution dialog; the negative button keeps Main.
 * The positive button returns to the mode menu, drops the link and clears the recorded A and B
 * points. The test proves the points are gone by starting Pan again and finding A unset and no
 * duration.
 */
package com.lornetec.motionbox;

import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lornetec.motionbox.device.MotionBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** Back to the mode menu through the caution dialog. */
@RunWith(MotionBoxTestRunner.class)
public class ModeMenuTest {
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * Clicks the menu button on every call, so each call checks a newly shown dialog, the latest
     * one Robolectric recorded.
     */
    private AlertDialog caution() {
        app.click(R.id.main_menu_button);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Caution", shadowOf(dialog).getTitle().toString());
        assertEquals("Going back to main menu clears all preset A and B points in your setup. Do you accept?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void okInTheCautionDialogUnconfiguresTheBoxAndShowsTheModeMenu() {
        MotionBox box = new MotionBox("00:11:22:33:44:01");
        MainScreen.choose(app, 0, box);
        // Points must exist first, or the later check that they are gone would prove nothing.
        MainScreen.recordAB(app, R.id.manual_slide_view_2d);

        AlertDialog dialog = caution();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The second of run time gives any screen change a chance to happen before the check that
        // Main stays.
        app.run(1);
        assertFalse(dialog.isShowing());
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.screen());

        dialog = caution();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, app.runUntil(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, 2));
        assertFalse(dialog.isShowing());
        assertTrue("the link is dropped", app.runUntil(box::advertising, 1));

        // The configuration carousel is still on Pan, page 0, so one click restarts the same mode.
        app.click(R.id.configuration_start_mode);   // Pan again: the points are gone
        assertEquals(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, app.runUntil(EDEL_FRAGMENT_TYPE_MAIN_SCREEN, 10));
        // The idle A image and the "- sec" duration match a fresh start, as in PointsTest's first
        // check of A.
        assertEquals("point_a_idle on button_background_gradient", MainScreen.looks(app, R.id.set_a_button));
        assertEquals("- sec", app.text(R.id.duration_value_text));
    }
}
