/*
 * Plays the phone's system for the app under Robolectric. The constructor grants permissions,
 * turns Bluetooth and location on, creates BleService and binds it to its intent. It also
 * registers each box's device with a GATT interceptor and starts a tick that repeats every 250 ms
 * on the main looper. Each tick replaces the service after an unbind, tells boxes that their links
 * closed, and hands every advertising box's scan record to every running LE scan. A connectGatt to
 * an advertising box creates a Relay, which takes the app's place as GATT callback, forwards
 * writes to the box and posts every callback to the app 25 ms later.
 */
package com.lornetec.motionbox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.lornetec.motionbox.bluetooth.BleService;
import com.lornetec.motionbox.device.MotionBox;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The phone's side under Robolectric, as its system would do it: permissions granted, Bluetooth
 * and location on, BleService created for each bind and unbound like a system does, the boxes'
 * advertisements handed to running LE scans, and GATT connections carried to the stand-in boxes
 * with every callback arriving later on the main looper.
 */
public class Host {
    /**
     * Every callback reaches the app this long after its event, never inside the call that caused
     * it.
     */
    static final long LINK_DELAY_MS = 25;
    /**
     * Tick period: how often advertisements reach the scans and how often closed links and unbinds
     * are noticed.
     */
    static final long ADVERTISING_MS = 250;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * boxes and devices share indices: devices.get(i) is the device of boxes.get(i).
     */
    private final List<MotionBox> boxes;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Open links. A link leaves this list when the app closes its GATT, found on a tick, or when
     * the box drops it.
     */
    private final List<Relay> links = new ArrayList<>();
    private final Intent serviceIntent = new Intent(app, BleService.class);
    private ServiceController<BleService> service;
    /**
     * Number of unbound connections already handled; a larger count in the shadow means a new
     * unbind.
     */
    private int unbinds;

    public Host(MotionBox... boxes) {
        this.boxes = Arrays.asList(boxes);
        // Grants the location permissions along with both the older and the newer Bluetooth
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter).setEnabled(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        newService();
        for (MotionBox box : boxes) {
            BluetoothDevice device = adapter.getRemoteDevice(box.address());
            shadowOf(device).setName(box.name());
            // The interceptor runs when the app calls connectGatt on this device and routes the
            // call to connect.
            shadowOf(device).setGattConnectionInterceptor(gatt -> connect(box, gatt));
            devices.add(device);
        }
        // The first tick is only posted, so it runs once a test runs the looper. After that it
        // reposts itself every ADVERTISING_MS for as long as the looper runs.
        main.post(new Runnable() {
            @Override
            public void run() {
                tick();
                main.postDelayed(this, ADVERTISING_MS);
            }
        });
    }

    public BleService bleService() {
        return service.get();
    }

    /** A bound-only service: created for a bind, destroyed when its client unbinds. */
    private void newService() {
        // The intent-specific binding makes a bindService with this intent receive this instance's
        // binder.
        service = Robolectric.buildService(BleService.class, serviceIntent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                new ComponentName(app, BleService.class), service.get().onBind(serviceIntent));
    }

    private void tick() {
        // Example: with unbinds at 0 and one unbound connection in the shadow, the current service
        // is unbound and destroyed, and a fresh one is bound for the next bind.
        if (shadowOf(app).getUnboundServiceConnections().size() > unbinds) {
            unbinds = shadowOf(app).getUnboundServiceConnections().size();
            service.unbind().destroy();
            newService();
        }
        // Iterates over a copy, because closed links are removed inside the loop.
        for (Relay link : new ArrayList<>(links)) {
            if (shadowOf(link.gatt).isClosed()) {
                links.remove(link);
                link.box.disconnected();
            }
        }
        // No LE scanner means there is no scan to deliver to.
        if (adapter.getBluetoothLeScanner() == null) return;
        for (int i = 0; i < boxes.size(); i++) {
            MotionBox box = boxes.get(i);
            if (!box.advertising()) continue;
            // A fresh result each tick carries the box's current advertisement and RSSI, so a
            // change to either shows in the next delivery.
            ScanResult result = new ScanResult(devices.get(i), ScanRecord.parseFromBytes(box.advertisement()),
                    box.rssi(), SystemClock.elapsedRealtimeNanos());
            // Every registered scan callback gets every advertising box on every tick; no scan
            // filter is applied here.
            for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** connectGatt reached a box: it answers when it is advertising, else the attempt just waits. */
    private void connect(MotionBox box, BluetoothGatt gatt) {
        // Nothing is registered or posted, so the app's connectGatt gets no callback from this
        // attempt.
        if (!box.advertising()) return;
        Relay link = new Relay(box, gatt);
        links.add(link);
        box.connected(link);
        // The connected state goes through deliver, so it arrives 25 ms later, and only if the app
        // has not closed the GATT by then.
        link.deliver(() -> link.appCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED));
    }

    /**
     * Sits between the GATT shadow and the app's callback: the shadow answers at once, a phone's
     * stack answers later, so each callback is posted; the app's writes go to the box.
     */
    private final class Relay extends BluetoothGattCallback implements MotionBox.Link {
        final MotionBox box;
        final BluetoothGatt gatt;
        final BluetoothGattCallback appCallback;

        Relay(MotionBox box, BluetoothGatt gatt) {
            this.box = box;
            this.gatt = gatt;
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            // Keeps the app's callback and puts the relay in its place, so every shadow callback
            // passes through here first.
            appCallback = shadow.getGattCallback();
            shadow.setGattCallback(this);
            // The box's services become what service discovery reports on this GATT.
            for (BluetoothGattService s : box.gattServices()) shadow.addDiscoverableService(s);
        }

        void deliver(Runnable callback) {
            main.postDelayed(() -> {
                // A callback for a GATT that the app closed in the meantime is dropped.
                if (!shadowOf(gatt).isClosed()) callback.run();
            }, LINK_DELAY_MS);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            deliver(() -> appCallback.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            deliver(() -> appCallback.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            deliver(() -> appCallback.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Copies the value now, since the characteristic can be set again before the box reads
            // it. The box gets the write synchronously, after the write callback is queued, so any
            // notification it sends back is posted behind that callback.
            byte[] value = c.getValue().clone();
            deliver(() -> appCallback.onCharacteristicWrite(g, c, status));
            box.write(c.getUuid(), value);
        }

        /** The box's notification, delivered when the app enabled them (descriptor 0x2902). */
        @Override
        public void notify(byte[] value) {
            // Resolved at delivery time: every characteristic whose descriptor then holds
            // ENABLE_NOTIFICATION_VALUE gets the value, and no other does.
            deliver(() -> {
                for (BluetoothGattService s : gatt.getServices()) {
                    for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                        BluetoothGattDescriptor cccd = c.getDescriptor(CCCD);
                        if (cccd != null && Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                            c.setValue(value);
                            appCallback.onCharacteristicChanged(gatt, c);
                        }
                    }
                }
            });
        }

        @Override
        public void drop() {
            // Removed at once, so a later tick does not also report this link to the box as
            // closed.
            links.remove(this);
            // The disconnect reaches the app after the usual delay, and only if the app has not
            // already closed the GATT.
            deliver(() -> appCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                    BluetoothProfile.STATE_DISCONNECTED));
        }
    }
}
