/*
 * Models the box on the far side of the app's Bluetooth link: it advertises only while no Link is
 * attached and it is not asleep, builds each connection's GATT table, and buffers the app's writes
 * until whole frames of first byte n plus n+2 bytes are in. Each frame with a matching two-byte
 * checksum is dispatched by command code and answered through Link.notify; a bad one gets a single
 * resend-request byte. Runs advance through callbacks posted on a main-looper Handler, and
 * position is read from a Motion line over SystemClock.uptimeMillis. stop() removes every pending
 * callback, which is why each new run begins with it.
 */
package com.lornetec.motionbox.device;

import static com.lornetec.motionbox.device.Protocol.*;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in MotionBox: a plain model of the device, not a rebuild of it. It advertises, offers the
 * GATT characteristics the app uses, joins the app's 20-byte writes into frames (Protocol, after
 * panbox_protocol.h), answers each one with a notification built from its own state, and moves
 * through its states over the main looper's time. No physics: moves are straight lines in time.
 */
public class MotionBox {

    /** What carries the box's notifications to the phone; the host provides it per connection. */
    public interface Link {
        void notify(byte[] value);

        /** The box ends the connection. */
        void drop();
    }

    private static final long TURN_SPEED_PERCENT = 50;       // TURN moves at half the top speed
    private static final long MIN_MOVE_MS = 500;
    private static final long SLAVE_SEARCH_MS = 2000;
    private static final long TARGET_STEP1_MS = 2000;
    private static final long MODE360_POSITIONING_MS = 1000;
    private static final long STOPMOTION_STEP_MS = 300;
    private static final int LATEST_FIRMWARE_MAJOR = 0, LATEST_FIRMWARE_MINOR = 30;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String address;

    // What its maker gives it
    private int rssi = -60;
    private boolean tiltModes;
    private int firmwareMajor = LATEST_FIRMWARE_MAJOR, firmwareMinor = LATEST_FIRMWARE_MINOR;
    private int slaveFirmwareMajor, slaveFirmwareMinor;     // 0.0: no slave unit
    private int battery = 80, slaveBattery;
    private boolean charging, slaveCharging, motorOverload;
    private boolean lowSpeedMotor, slaveLowSpeedMotor;

    // Its state
    private int mode = MODE_CONFIGURATION_NONE;
    private int state = STATE_IDLE;
    private int position;
    private Motion motion;
    private int pointA, pointB;
    private boolean pointASet, pointBSet;
    private boolean slaveSearch;
    private int lastAction = ACTION_NEAR_TO_FAR;
    private int targetState = TARGET_STATE_NONE;
    private int buzzerMuted;
    private long deepSleepSeconds;
    private int percentSign;                 // +1 on the way to B, -1 to A, 0 when not sliding
    private boolean passDone;
    private long startTimeEpoch, startDelay, recordingSeconds;
    private long shotsTaken, shotsPlanned;
    private int fpsX100, mode360Action;
    private int step;                        // one stop-motion or 360 step, raw units
    private boolean bootloader, asleep;
    private boolean silent;

    private Link link;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final Map<Integer, byte[]> lastFrames = new HashMap<>();

    public MotionBox(String address) {
        this.address = address;
    }

    // ---- the maker's settings ----

    public MotionBox mode(int mode) {
        this.mode = mode;
        return this;
    }

    public MotionBox rssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    public MotionBox tiltModes(boolean tiltModes) {
        this.tiltModes = tiltModes;
        return this;
    }

    public MotionBox firmware(int major, int minor) {
        firmwareMajor = major;
        firmwareMinor = minor;
        return this;
    }

    public MotionBox slave(int firmwareMajor, int firmwareMinor, int batteryPercent) {
        slaveFirmwareMajor = firmwareMajor;
        slaveFirmwareMinor = firmwareMinor;
        slaveBattery = batteryPercent;
        return this;
    }

    public MotionBox battery(int percent, boolean charging) {
        battery = percent;
        this.charging = charging;
        return this;
    }

    public MotionBox slaveCharging(boolean slaveCharging) {
        this.slaveCharging = slaveCharging;
        return this;
    }

    public MotionBox motorOverload(boolean motorOverload) {
        this.motorOverload = motorOverload;
        return this;
    }

    public MotionBox lowSpeedMotors(boolean master, boolean slave) {
        lowSpeedMotor = master;
        slaveLowSpeedMotor = slave;
        return this;
    }

    /** It stops answering (the link stays up), or answers again. */
    public MotionBox silent(boolean silent) {
        this.silent = silent;
        return this;
    }

    /** It sends its status now, unasked, as a late reply comes. */
    public void sendStatus() {
        send(status());
    }

    // ---- what a test reads back ----

    public String firmware() {
        return firmwareMajor + "." + firmwareMinor;
    }

    public boolean buzzerMuted() {
        return buzzerMuted != 0;
    }

    public long deepSleepSeconds() {
        return deepSleepSeconds;
    }

    /** A and B as a user recorded them earlier (raw positions). */
    public MotionBox points(int a, int b) {
        pointA = a;
        pointB = b;
        pointASet = pointBSet = true;
        return this;
    }

    /** The last whole frame received with this command code, or null. */
    public byte[] lastFrame(int code) {
        return lastFrames.get(code);
    }

    // ---- radio: what the host reads and calls ----

    public String address() {
        return address;
    }

    public String name() {
        return NAME;
    }

    public int rssi() {
        return rssi;
    }

    /** It advertises while nobody is connected, unless flight mode put it to sleep. */
    public boolean advertising() {
        return link == null && !asleep;
    }

    /** Advertising data: flags, the complete name, and service data 0x0060 (mode), 0x0061 (tilt). */
    public byte[] advertisement() {
        byte[] name = NAME.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2); out.write(0x01); out.write(0x06);
        out.write(name.length + 1); out.write(0x09); out.write(name, 0, name.length);
        out.write(4); out.write(0x16); out.write(ADV_MODE & 0xFF); out.write(ADV_MODE >> 8); out.write(mode);
        out.write(4); out.write(0x16); out.write(ADV_TILT & 0xFF); out.write(ADV_TILT >> 8); out.write(tiltModes ? 1 : 0);
        return out.toByteArray();
    }

    /** Its GATT table, made anew for each connection. */
    public List<BluetoothGattService> gattServices() {
        BluetoothGattService control = new BluetoothGattService(CONTROL_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        control.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        control.addCharacteristic(notify);
        BluetoothGattService io = new BluetoothGattService(IO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        io.addCharacteristic(new BluetoothGattCharacteristic(IO_CTRL,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return Arrays.asList(control, io);
    }

    public void connected(Link link) {
        this.link = link;
        incoming.reset();
    }

    public void disconnected() {
        link = null;
        incoming.reset();
    }

    /** One write of the app, to the WRITE or the IO_CTRL characteristic. */
    public void write(UUID characteristic, byte[] value) {
        if (silent) return;
        if (IO_CTRL.equals(characteristic)) {
            if (value.length == 1 && value[0] == IO_RESET) {
                bootloader = true;
                stop();
                send(new byte[] {(byte) BOOT_REPLY_RESET});
            }
            return;
        }
        incoming.write(value, 0, value.length);
        byte[] data = incoming.toByteArray();
        while (data.length > 0 && data.length >= (data[0] & 0xFF) + 2) {
            int size = (data[0] & 0xFF) + 2;
            receive(Arrays.copyOf(data, size));
            data = Arrays.copyOfRange(data, size, data.length);
        }
        incoming.reset();
        incoming.write(data, 0, data.length);
    }

    // ---- frames ----

    private void receive(byte[] frame) {
        int n = frame[0] & 0xFF;
        int sum = checksum(frame, n);
        if (n < 2 || (frame[n] & 0xFF) != sum >> 8 || (frame[n + 1] & 0xFF) != (sum & 0xFF)) {
            send(new byte[] {(byte) RESEND_REQUEST});
            return;
        }
        int code = frame[1] & 0xFF;
        lastFrames.put(code, frame);
        if (bootloader) {
            bootloader(code);
            return;
        }
        switch (code) {
            case CMD_GET_STATUS: send(status()); break;
            case CMD_GET_VERSION:
                send(reply(REPLY_VERSION, firmwareMajor, firmwareMinor, slaveFirmwareMajor, slaveFirmwareMinor));
                break;
            case CMD_GET_SLIDE_DETAILS: send(slideDetails(REPLY_SLIDE_DETAILS)); break;
            case CMD_GET_TIMELAPSE_STATUS: send(timelapseStatus()); break;
            case CMD_GET_STOPMOTION_STATUS:
                send(reply(REPLY_STOPMOTION_STATUS, fpsX100 >> 8, fpsX100, u32(shotsTaken), u32(shotsPlanned)));
                break;
            case CMD_GET_MODE360_STATUS:
                send(reply(REPLY_MODE360_STATUS, mode360Action, u32(shotsTaken), u32(shotsPlanned)));
                break;
            case CMD_GET_MOTOR_SPEED_INFO:
                send(reply(REPLY_MOTOR_SPEED_INFO, lowSpeedMotor ? 1 : 0, slaveLowSpeedMotor ? 1 : 0));
                break;
            case CMD_SELECT_MODE: selectMode(frame[2] & 0xFF); ack(code); break;
            case CMD_WRITE_SETTINGS:
                buzzerMuted = frame[2] & 0xFF;
                deepSleepSeconds = u32(frame, 3);
                send(reply(REPLY_CONFIGURATION, buzzerMuted, u32(deepSleepSeconds)));
                break;
            case CMD_SET_SETPOINT: setPoint(frame[2] & 0xFF); send(slideDetails(REPLY_RECORD_SETPOINT)); break;
            case CMD_GOTO_LOCATION: goTo(frame[2] & 0xFF); ack(code); break;
            case CMD_STOP_ACTION: stop(); ack(code); break;
            case CMD_FLIGHT_MODE: flightMode(); break;
            case CMD_TARGET_LEARN: targetLearn(frame[2] & 0xFF); ack(code); break;
            case CMD_TURN:
                manualMove(frame[2] == AXIS_PAN || mode == MODE_TILT ? frame[3] * TURN_SPEED_PERCENT * 10 : 0);
                ack(code);
                break;
            case CMD_REMOTE_SLIDE: remoteSlide(frame); ack(code); break;
            case CMD_START_SLIDE:
            case CMD_START_SLIDE_WITH_SLAVE:
                startSlide(frame, u32(frame, 21));
                ack(code);
                break;
            case CMD_START_TIMELAPSE: startTimelapse(frame); ack(code); break;
            case CMD_START_STOPMOTION: startStopMotion(frame); ack(code); break;
            case CMD_STOPMOTION_SHOOT:
            case CMD_STOPMOTION_SHOOT_AND_MOVE:
                stopMotionShot(code == CMD_STOPMOTION_SHOOT_AND_MOVE);
                ack(code);
                break;
            case CMD_START_MODE360: startMode360(frame); ack(code); break;
            case CMD_MODE360_MANUAL_SHOOT: mode360Shot(); ack(code); break;
            default: break; // not a command of this box: no answer
        }
    }

    /** The bootloader answers with single bytes; the finish frame restarts the box updated. */
    private void bootloader(int code) {
        if (code == BOOT_REPLY_ACK || code == BOOT_REPLY_ERASE || code == BOOT_REPLY_DATA) {
            send(new byte[] {(byte) code});
        } else if (code == BOOT_FINISH) {
            bootloader = false;
            firmwareMajor = LATEST_FIRMWARE_MAJOR;
            firmwareMinor = LATEST_FIRMWARE_MINOR;
        }
    }

    private void send(byte[] value) {
        if (link != null) link.notify(value);
    }

    private void ack(int code) {
        send(reply(REPLY_ACK, code));
    }

    private byte[] status() {
        int flags = (charging ? STATUS_FLAG_CHARGING : 0) | (slaveCharging ? STATUS_FLAG_SLAVE_CHARGING : 0)
                | (slaveSearch ? STATUS_FLAG_SLAVE_SEARCH : 0) | (motorOverload ? STATUS_FLAG_MOTOR_OVERLOAD : 0)
                | (pointASet ? STATUS_FLAG_A_SET : 0) | (pointBSet ? STATUS_FLAG_B_SET : 0);
        return reply(REPLY_STATUS, state, mode, u32(position()), percentage(), battery, slaveBattery, flags,
                lastAction, targetState);
    }

    private byte[] slideDetails(int code) {
        int flags = (pointASet ? SLIDE_FLAG_A_SET : 0) | (pointBSet ? SLIDE_FLAG_B_SET : 0);
        return reply(code, u32(pointA), u32(pointB), flags);
    }

    private byte[] timelapseStatus() {
        return reply(REPLY_TIMELAPSE_STATUS, u32(startTimeEpoch), u24(startDelay), u24(shotsTaken),
                u24(shotsPlanned), u24(recordingSeconds));
    }

    /** A reply frame: [n, code, payload..., sum high, sum low]; int[] parts are spliced in. */
    private static byte[] reply(int code, Object... payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(code);
        for (Object part : payload) {
            if (part instanceof int[]) {
                for (int b : (int[]) part) out.write(b);
            } else {
                out.write((Integer) part);
            }
        }
        byte[] frame = Arrays.copyOf(out.toByteArray(), out.size() + 2);
        int n = out.size();
        frame[0] = (byte) n;
        int sum = checksum(frame, n);
        frame[n] = (byte) (sum >> 8);
        frame[n + 1] = (byte) sum;
        return frame;
    }

    private static int[] u32(long v) {
        return new int[] {(int) (v >> 24) & 0xFF, (int) (v >> 16) & 0xFF, (int) (v >> 8) & 0xFF, (int) v & 0xFF};
    }

    private static int[] u24(long v) {
        return new int[] {(int) (v >> 16) & 0xFF, (int) (v >> 8) & 0xFF, (int) v & 0xFF};
    }

    private static long u32(byte[] f, int i) {
        return ((f[i] & 0xFFL) << 24) | ((f[i + 1] & 0xFF) << 16) | ((f[i + 2] & 0xFF) << 8) | (f[i + 3] & 0xFF);
    }

    private static int u16(byte[] f, int i) {
        return ((f[i] & 0xFF) << 8) | (f[i + 1] & 0xFF);
    }

    private static int s16(byte[] f, int i) {
        return (short) u16(f, i);
    }

    // ---- state ----

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    private void after(long delayMs, Runnable step) {
        handler.postDelayed(step, delayMs);
    }

    public int position() {
        return motion == null ? position : motion.at(now());
    }

    /** Ends any run: the box stays where it is, Idle. */
    private void stop() {
        handler.removeCallbacksAndMessages(null);
        position = position();
        motion = null;
        percentSign = 0;
        passDone = false;
        slaveSearch = false;
        state = STATE_IDLE;
    }

    private void moveTo(int target, long durationMs) {
        position = position();
        motion = new Motion(position, target, now(), durationMs);
    }

    private long travelMs(int target) {
        return Math.max(MIN_MOVE_MS, (long) (Math.abs(target - position()) * 1000 / MAX_SPEED_RAW));
    }

    private int percentage() {
        if (state != STATE_SLIDING || percentSign == 0) return 0;
        if (passDone) return percentSign * 100;
        if (motion == null) return 0;
        return (int) (percentSign * 100 * motion.fraction(now()));
    }

    private void selectMode(int newMode) {
        stop();
        mode = newMode;
        if (newMode == MODE_CONFIGURATION_NONE) {
            pointASet = pointBSet = false;
            pointA = pointB = 0;
            targetState = TARGET_STATE_NONE;
        } else if (newMode == MODE_PAN_TILT || newMode == MODE_SLIDERONEPRO_PAN_SLIDE
                || newMode == MODE_SLIDERONEPRO_TILT_SLIDE || newMode == MODE_SLIDEMODULE_PAN_SLIDE
                || newMode == MODE_SLIDEMODULE_TILT_SLIDE) {
            // Two-unit modes look for the slave unit; a box without one keeps looking.
            slaveSearch = true;
            state = STATE_SLAVE_SEARCHING;
            if (slaveFirmwareMinor > 0 || slaveFirmwareMajor > 0) {
                after(SLAVE_SEARCH_MS, this::stop);
            }
        }
    }

    private void setPoint(int index) {
        if (index == SETPOINT_A) {
            pointA = position();
            pointASet = true;
        } else {
            pointB = position();
            pointBSet = true;
        }
    }

    private void goTo(int index) {
        boolean set = index == SETPOINT_A ? pointASet : pointBSet;
        if (!set) return;
        int target = index == SETPOINT_A ? pointA : pointB;
        stop();
        state = STATE_POSITIONING;
        long duration = travelMs(target);
        moveTo(target, duration);
        after(duration, this::stop);
    }

    private void manualMove(long speedX1000) {
        position = position();
        motion = null;
        handler.removeCallbacksAndMessages(null);
        percentSign = 0;
        if (speedX1000 == 0) {
            state = STATE_IDLE;
            return;
        }
        state = STATE_REMOTE_SLIDE;
        // An open-ended line: one hour at this speed.
        long hourMs = 3600_000L;
        int far = position + (int) (speedX1000 * MAX_SPEED_RAW / 1000 * 3600);
        motion = new Motion(position, far, now(), hourMs);
    }

    private void remoteSlide(byte[] f) {
        int mask = f[2] & 0xFF;
        int speed = 0;
        if ((mask & REMOTE_MASK_PAN) != 0) {
            speed = s16(f, 3);
        } else if ((mask & REMOTE_MASK_TILT) != 0 && mode == MODE_TILT) {
            speed = s16(f, 5);
        } else if ((mask & REMOTE_MASK_SLAVE) != 0) {
            speed = s16(f, 7);
        }
        manualMove(speed);
    }

    private void targetLearn(int command) {
        if (command == TARGET_LEARN_POS1) {
            targetState = TARGET_STATE_STEP1;
            after(TARGET_STEP1_MS, () -> targetState = targetState == TARGET_STATE_STEP1 ? TARGET_STATE_STEP2 : targetState);
        } else if (command == TARGET_LEARN_POS2_AND_LOCK) {
            targetState = TARGET_STATE_LEARNED;
        } else if (command == TARGET_CLEAR) {
            targetState = TARGET_STATE_NONE;
        }
    }

    private void flightMode() {
        byte[] reply = new byte[20];
        reply[0] = reply[19] = (byte) FLIGHT_REPLY_BYTE;
        send(reply);
        stop();
        asleep = true;
        Link dropped = link;
        disconnected();
        if (dropped != null) dropped.drop();
    }

    // ---- runs ----

    private void startSlide(byte[] f, long passMs) {
        stop();
        int a = (int) u32(f, 2), b = (int) u32(f, 6);
        long idleStart = u16(f, 16) * 100L, idleEnd = u16(f, 18) * 100L;
        lastAction = f[20] & 0xFF;
        int here = position();
        int target;
        if (lastAction == ACTION_A_TO_B) target = b;
        else if (lastAction == ACTION_B_TO_A) target = a;
        else target = Math.abs(here - a) <= Math.abs(here - b) ? b : a;
        state = STATE_SLIDING;
        slidePass(a, b, target, passMs, idleStart, idleEnd);
    }

    /** Idle at start, the move, idle at end; a loop then turns round. */
    private void slidePass(int a, int b, int target, long passMs, long idleStart, long idleEnd) {
        percentSign = target == b ? 1 : -1;
        passDone = false;
        after(idleStart, () -> {
            moveTo(target, passMs);
            after(passMs, () -> {
                position = target;
                motion = null;
                passDone = true;
                after(idleEnd, () -> {
                    if (lastAction == ACTION_LOOP) {
                        slidePass(a, b, target == b ? a : b, passMs, idleStart, idleEnd);
                    } else {
                        stop();
                    }
                });
            });
        });
    }

    private void startTimelapse(byte[] f) {
        stop();
        int a = (int) u32(f, 2), b = (int) u32(f, 6);
        lastAction = f[20] & 0xFF;
        startTimeEpoch = u32(f, 23);
        startDelay = u32(f, 27);
        recordingSeconds = u32(f, 31);
        shotsPlanned = u32(f, 35);
        shotsTaken = 0;
        long interval = Math.max(100, u32(f, 39));
        int from = lastAction == ACTION_B_TO_A ? b : a, to = from == a ? b : a;
        state = STATE_TIMELAPSE_WAITING;
        after(startDelay * 1000, () -> {
            state = STATE_TIMELAPSING;
            position = from;
            moveTo(to, recordingSeconds * 1000);
            after(interval, new Runnable() {
                @Override
                public void run() {
                    shotsTaken++;
                    if (shotsTaken >= shotsPlanned) stop();
                    else after(interval, this);
                }
            });
        });
    }

    private void startStopMotion(byte[] f) {
        stop();
        int a = (int) u32(f, 2), b = (int) u32(f, 6);
        lastAction = f[20] & 0xFF;
        fpsX100 = u16(f, 21);
        shotsPlanned = u32(f, 23);
        shotsTaken = 0;
        int start = lastAction == ACTION_B_TO_A ? b : a, end = start == a ? b : a;
        step = shotsPlanned > 1 ? (int) ((end - start) / (shotsPlanned - 1)) : 0;
        state = STATE_STOPMOTION_POSITIONING;
        long duration = travelMs(start);
        moveTo(start, duration);
        after(duration, () -> {
            position = start;
            motion = null;
            state = STATE_STOPMOTION_RUNNING;
        });
    }

    private void stopMotionShot(boolean move) {
        if (state != STATE_STOPMOTION_RUNNING) return;
        shotsTaken++;
        // The last planned shot ends the plan, not the run: the box waits for STOP.
        if (move && shotsTaken < shotsPlanned) {
            int target = position + step;
            state = STATE_STOPMOTION_POSITIONING;
            moveTo(target, STOPMOTION_STEP_MS);
            after(STOPMOTION_STEP_MS, () -> {
                position = target;
                motion = null;
                state = STATE_STOPMOTION_RUNNING;
            });
        }
    }

    private void startMode360(byte[] f) {
        stop();
        mode360Action = f[3] & 0xFF;
        int step = u16(f, 7);
        long shutterMs = u32(f, 9);
        shotsPlanned = u32(f, 17);
        shotsTaken = 0;
        this.step = (f[2] == 0 ? 1 : -1) * step;
        state = STATE_MODE360_POSITIONING;
        after(MODE360_POSITIONING_MS, () -> {
            state = STATE_MODE360_RUNNING;
            if (mode360Action == MODE360_AUTOMATIC_SHOOT) {
                after(shutterMs + MIN_MOVE_MS, new Runnable() {
                    @Override
                    public void run() {
                        mode360Shot();
                        if (state == STATE_MODE360_RUNNING) after(shutterMs + MIN_MOVE_MS, this);
                    }
                });
            }
        });
    }

    private void mode360Shot() {
        if (state != STATE_MODE360_RUNNING) return;
        shotsTaken++;
        position += step;
        if (shotsTaken >= shotsPlanned) stop();
    }

    /** A straight line from one position to another over a time. */
    private static final class Motion {
        final int from, to;
        final long start, duration;

        Motion(int from, int to, long start, long duration) {
            this.from = from;
            this.to = to;
            this.start = start;
            this.duration = duration;
        }

        float fraction(long now) {
            return duration <= 0 ? 1f : Math.min(1f, Math.max(0f, (now - start) / (float) duration));
        }

        int at(long now) {
            return from + Math.round((to - from) * fraction(now));
        }
    }
}
