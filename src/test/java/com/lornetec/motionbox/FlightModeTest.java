/*
 * Checks the flight-mode screen with two nearby boxes. The rows must show the boxes being switched
 * off one after the other, and both boxes must stop advertising. DONE must then return to Search,
 * which scans again.
 */
package com.lornetec.motionbox;

import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_FLIGHT_MODE;
import static com.lornetec.motionbox.fragments.EdelFragmentType.EDEL_FRAGMENT_TYPE_SEARCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lornetec.motionbox.device.MotionBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Flight mode for all nearby boxes: one row per box, each switched off in turn; DONE scans again. */
@RunWith(MotionBoxTestRunner.class)
public class FlightModeTest {
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * Reads the status text of each row view currently attached to the list, in child order.
     */
    private List<String> rows() {
        RecyclerView list = (RecyclerView) app.view(R.id.flight_mode_devices_recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.flight_mode_item_status_text)).getText().toString());
        }
        return rows;
    }

    @Test
    public void flightModeSwitchesOffEveryNearbyBoxThenDoneScansAgain() {
        MotionBox one = new MotionBox("00:11:22:33:44:01");
        MotionBox two = new MotionBox("00:11:22:33:44:02").rssi(-75);
        app.start(one, two);
        assertEquals(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, app.runUntil(EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION, 5));

        app.click(R.id.flight_mode_button);
        assertEquals(EDEL_FRAGMENT_TYPE_FLIGHT_MODE, app.screen());
        // Records each distinct non-empty row state once, in order, so the sequence is checked and
        // not only the final state.
        List<List<String>> shown = new ArrayList<>();
        app.runUntil(() -> {
            List<String> rows = rows();
            if (!rows.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(rows))) shown.add(rows);
            return rows.equals(Arrays.asList("on-flight mode", "on-flight mode"));
        }, 5);
        // The second box waits while the first is switched off, then follows; the two are never
        // switched off at the same time.
        assertEquals(Arrays.asList(
                Arrays.asList("switching off", "waiting"),
                Arrays.asList("on-flight mode", "switching off"),
                Arrays.asList("on-flight mode", "on-flight mode")), shown);
        app.run(1);
        // A box in flight mode no longer advertises, so no scan can find either box afterwards.
        assertFalse(one.advertising());
        assertFalse(two.advertising());

        app.click(R.id.flight_mode_done_button);
        assertEquals(EDEL_FRAGMENT_TYPE_SEARCH, app.runUntil(EDEL_FRAGMENT_TYPE_SEARCH, 2));
        // Scanning marks a fresh scan, unlike the Searching text shown when no box fits the mode.
        assertEquals("Scanning", app.text(R.id.searching_text));
    }
}
