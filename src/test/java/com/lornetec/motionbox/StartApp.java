package com.lornetec.motionbox;

import com.lornetec.motionbox.device.MotionBox;
import com.lornetec.motionbox.device.Protocol;
import com.lornetec.motionbox.fragments.EdelFragmentType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Objects;

/**
 * The start command (README "Start"): launches MainActivity under Robolectric next to one
 * stand-in box, runs the main looper second by second and prints each screen it shows.
 * -Dseconds=N (default 20), -Dbox.mode=M (a PanBoxMode value of panbox_protocol.h; default 1,
 * unconfigured), -Dbox.tilt=true (a box with tilt modes), -Dbox.rssi=R (default -60).
 */
@RunWith(MotionBoxTestRunner.class)
public class StartApp {
    @Rule
    public AppDriver app = new AppDriver();

    @Test
    public void start() {
        int seconds = Integer.getInteger("seconds", 20);
        MotionBox box = new MotionBox("00:11:22:33:44:01")
                .mode(Integer.getInteger("box.mode", Protocol.MODE_CONFIGURATION_NONE))
                .tiltModes(Boolean.getBoolean("box.tilt"))
                .rssi(Integer.getInteger("box.rssi", -60));
        // Robolectric writes each broadcast it matches to stderr; only the screens are printed.
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        try {
            show(seconds, box);
        } finally {
            System.setErr(err);
        }
    }

    private void show(int seconds, MotionBox box) {
        app.start(box);
        String shown = null;
        for (int second = 0; second <= seconds; second++) {
            if (second > 0) app.run(1);
            EdelFragmentType type = app.screen();
            List<String> texts = app.visibleTexts();
            String bar = app.statusBar();
            String now = type + " " + texts + " " + bar;
            if (!Objects.equals(now, shown)) {
                System.out.println("[" + second + " s] screen " + type);
                System.out.println("    texts:      " + texts);
                System.out.println("    status bar: " + bar);
                shown = now;
            }
        }
    }
}
