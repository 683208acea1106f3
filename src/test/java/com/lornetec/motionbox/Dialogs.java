package com.lornetec.motionbox;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The app's dialogs as a user sees them: the one on top, its title and message, its buttons. */
final class Dialogs {
    private Dialogs() {}

    /** The dialog showing on top, or null. */
    static AlertDialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    /** "title | message" of the dialog on top, or "" when none shows. */
    static String text() {
        AlertDialog dialog = top();
        if (dialog == null) return "";
        TextView title = dialog.findViewById(R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        return (title == null ? "" : title.getText()) + " | " + (message == null ? "" : message.getText());
    }

    /** Presses the button with this label on the dialog on top. */
    static void press(AppDriver app, String label) {
        AlertDialog dialog = top();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.isShown() && label.contentEquals(button.getText())) {
                button.performClick();
                app.run(0.1);
                return;
            }
        }
        throw new AssertionError("no button " + label + " on " + text());
    }
}
