/*
 * A single shared scanner runs an unfiltered low-latency Bluetooth LE scan and forwards single
 * results, batched results and failures to one registered Callback. scanForADevice posts a
 * 30-second timeout on the shared Handler before starting the scan, and stopScan clears that
 * Handler before stopping the scan. A timeout reaches the Callback through onScanErrorOccurred
 * with SCAN_ERROR_SCAN_TIMEOUT, the same path as platform failure codes. Every dispatch is skipped
 * while no Callback is set, so setScanCallback should come before scanning.
 */
package com.lornetec.motionbox.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.util.List;

public class BleScanner extends ScanCallback {

    private static final String TAG = BleScanner.class.getSimpleName();

    /**
     * Platform failure codes are re-exported so Callback implementers can compare errorCode
     * against this class alone.
     */
    public static final int SCAN_ERROR_ALREADY_STARTED = SCAN_FAILED_ALREADY_STARTED;
    public static final int SCAN_ERROR_APPLICATION_REGISTRATION_FAILED = SCAN_FAILED_APPLICATION_REGISTRATION_FAILED;
    public static final int SCAN_ERROR_INTERNAL_ERROR = SCAN_FAILED_INTERNAL_ERROR;
    public static final int SCAN_ERROR_FEATURE_UNSUPPORTED = SCAN_FAILED_FEATURE_UNSUPPORTED;

    /**
     * Shares onScanErrorOccurred with the platform codes, so it must stay distinct from them.
     */
    public static final int SCAN_ERROR_SCAN_TIMEOUT = 11;

    private static BleScanner instance;

    /**
     * new Handler() binds to the Looper of the thread that makes the first instance, and the
     * timeout runs on that thread.
     */
    private Handler mScanHandler = new Handler();

    private Callback mCallback = null;

    private BleScanner(){}

    public static BleScanner getInstance() {
        // Only the first call constructs, so every caller shares one Callback and one timeout
        // Handler.
        if(instance == null) {
            instance = new BleScanner();
        }
        return instance;
    }

    /**
     * Replaces any earlier callback; passing null silences every report.
     */
    public void setScanCallback(Callback callback) {
        this.mCallback = callback;
    }

    @SuppressLint("NewApi")
    public void scanForADevice(@NonNull BluetoothAdapter bluetoothAdapter) {
        final BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // The adapter gives no LE scanner while Bluetooth is off; returning here schedules no
        // timeout and tells the callback nothing.
        if (bluetoothLeScanner == null) {
            Log.e(TAG, "Ble scanner is null");
            return;
        }
        // Stop the scan and report a timeout unless stopScan cancels this first
        mScanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothLeScanner.stopScan(BleScanner.this);
                if (mCallback != null) mCallback.onScanErrorOccurred(SCAN_ERROR_SCAN_TIMEOUT);
            }
        }, 30 * 1000);
        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        // A null filter list reports every advertiser, and passing this routes results into the
        // overrides below.
        bluetoothLeScanner.startScan(null, settingsBuilder.build(), this);
    }

    @SuppressLint("NewApi")
    public void stopScan(@NonNull BluetoothAdapter bluetoothAdapter) {
        try {
            // Clears every pending post on this handler, and the handler holds only the timeout,
            // so a scan stopped here does not later report SCAN_ERROR_SCAN_TIMEOUT, even when the
            // scanner is gone because Bluetooth was switched off.
            mScanHandler.removeCallbacksAndMessages(null);
            final BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            bluetoothLeScanner.stopScan(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        if (mCallback != null) mCallback.onDiscover(result);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
        if (mCallback != null) mCallback.onBatchDiscover(results);
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        // Platform codes pass through unchanged, alongside SCAN_ERROR_SCAN_TIMEOUT from the
        // timeout.
        if (mCallback != null) mCallback.onScanErrorOccurred(errorCode);
    }

    /**
     * Without a modifier this interface is package-private, so implementations must sit in this
     * package.
     */
    interface Callback {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        void onDiscover(ScanResult result);

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        void onBatchDiscover(List<ScanResult> results);

        void onScanErrorOccurred(int errorCode);
    }
}
