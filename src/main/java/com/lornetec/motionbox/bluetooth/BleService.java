/*
 * Scans for Bluetooth LE peripherals, picks one to connect to, and sends characteristic writes to
 * it one at a time, all from a bound Android service. Scan results arrive through onDiscover from
 * BleScanner. In SCANNING they are collected into scanRecordSet and checked every 3.5 s; in
 * SEARCHING the first matching result connects at once. After connectDevice, GattCallback writes
 * mCurrentState, fills characteristicMap and releases the isOperationCompleted flag under
 * gattOperationLock. writeCharacteristic cuts data into chunks of at most 20 bytes on
 * commandQueue, and processNextCommand sends them one by one as each write completes. Progress
 * reaches receivers as broadcasts matching getIntentFilter.
 */
package com.lornetec.motionbox.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
Responsible for:
- Characteristic writing
 */

public class BleService extends Service implements BleScanner.Callback{

    final static String TAG = "BleService";

    /* BLE Broadcast Actions */

    public final static String ACTION_GATT_CONNECTED =
            "com.lornetec.bleservice.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED =
            "com.lornetec.bleservice.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_CLOSED =
            "com.lornetec.bleservice.ACTION_GATT_CLOSED";
    public final static String ACTION_STATE_CHANGED =
            "com.lornetec.bleservice.ACTION_STATE_CHANGED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED =
            "com.lornetec.bleservice.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE =
            "com.lornetec.bleservice.ACTION_DATA_AVAILABLE";
    /**
     * The payload depends on the action: the State name for ACTION_STATE_CHANGED, the last
     * connected BluetoothDevice for disconnected or closed, and the raw characteristic bytes for
     * ACTION_DATA_AVAILABLE.
     */
    public final static String EXTRA_DATA =
            "com.lornetec.bleservice.EXTRA_DATA";
    public final static String ACTION_NOTIFICATIONS_REGISTERED =
            "com.lornetec.bleservice.ACTION_NOTIFICATIONS_REGISTERED";
    public final static String ACTION_GATT_CONNECTION_ERROR =
            "com.lornetec.bleservice.ACTION_GATT_CONNECTION_ERROR";

    /* Connection States */

    public enum State {
        /**
         * INITIALIZED comes from initialize, SCANNING from startScanning and SEARCHING from
         * findAndConnectDevice. DEVICE_FOUND comes from checkScanRecords or
         * disconnectForNewDevice, and DISCONNECTING from disconnect. GattCallback sets CONNECTED
         * and DISCONNECTED.
         */
        NOT_INITIALIZED, INITIALIZED, SCANNING, DEVICE_FOUND, SEARCHING, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
    }
    /**
     * Package-private so GattCallback can set CONNECTED or DISCONNECTED from GATT events; the scan
     * and connect methods branch on it.
     */
    State mCurrentState = State.NOT_INITIALIZED;

    /* Gatt */

    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Set by connectDevice and nulled by close, flightClose and disconnectForNewDevice. reconnect
     * and disconnect act on it only while it is non-null.
     */
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * Sent as EXTRA_DATA with disconnected and closed broadcasts; it is not cleared by close, so
     * it still names the device after closing.
     */
    BluetoothDevice mLastConnectedDevice = null;

    /* Scan */

    private BleScanner mBLEScanner = null;

    /* Stores characteristic as hashmap to access the characteristic from stored UUID */

    final HashMap<UUID, BluetoothGattCharacteristic> characteristicMap = new HashMap<>();

    /* Queue for characteristic writes as OS treats them as asynchronous */

    final ConcurrentLinkedQueue<Command> commandQueue = new ConcurrentLinkedQueue<>();
    /**
     * Guards isOperationCompleted, which is shared with GattCallback, between the GATT callback
     * thread and callers of the write methods.
     */
    final Object gattOperationLock = new Object();
    /**
     * True means no write or descriptor write is in flight. It becomes false only when the GATT
     * accepts one, and GattCallback sets it back to true when that operation completes.
     */
    boolean isOperationCompleted = true;

    /* Stores devices result of scan */

    private Handler scanCheckHandler = new Handler();
    /**
     * Holds candidate peripherals gathered while SCANNING; close empties it.
     */
    private Set<EdelScanRecord> scanRecordSet = new HashSet<>();
    /**
     * The strongest non-slave record seen so far; it persists across periodic checks until it is
     * chosen, dropped by the unknown-mode tolerance, or cleared by close.
     */
    private EdelScanRecord closestScanRecord = null;

    /* Delays the next queued write after a write completes */

    Handler nextCommandHandler = new Handler();
    /**
     * Milliseconds GattCallback waits after each write completion before sending the next command.
     * Each writeCharacteristic call overwrites it, so the latest call's delay governs every
     * command still queued.
     */
    long commandDelay = 0;

    /* Set once a closest record of unknown mode has been skipped during a scan */

    private boolean isScanTolerated = false;

    /* Recognizes GATT Descriptor to change the function of characteristic */

    protected static final UUID CHARACTERISTIC_NOTIFICATION_DESCRIPTOR_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /* GATT Callback */

    private BluetoothGattCallback mGattCallback = new GattCallback(this);

    /* Binding */

    private final IBinder mBinder = new LocalBinder();
    /**
     * Lets in-process clients that bind to the service call getService and use this instance
     * directly.
     */
    public class LocalBinder extends Binder {
        BleService getService() {
            return BleService.this;
        }
    }

    /* Class Methods */

    /** initialize()
     *
     * Instantiates bluetooth manager and bluetooth adapter.
     *
     */

    public boolean initialize() {
        // The manager is looked up once and cached, but the adapter is fetched again on every
        // call. A failure returns false and leaves mCurrentState unchanged.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        mCurrentState = State.INITIALIZED;
        return true;
    }

    public State getCurrentState()
    {
        return mCurrentState;
    }

    /** startScanning()
     *
     * Starts scanning and checks the stored scan records every 3.5s
     * until a suitable record is found.
     *
     */

    public void startScanning()
    {
        if(mCurrentState == State.NOT_INITIALIZED)
        {
            Log.e(TAG, "BleService not initialized");
            return;
        }

        if(mCurrentState == State.SCANNING)
        {
            Log.d(TAG, "Already scanning");
            return;
        }

        // An earlier scan, for example one left by findAndConnectDevice, is stopped so only one
        // scanner feeds onDiscover.
        if(mBLEScanner != null)
        {
            stopScan();
        }

        mBLEScanner = BleScanner.getInstance();
        mBLEScanner.setScanCallback(this);
        mBLEScanner.scanForADevice(mBluetoothAdapter);

        mCurrentState = State.SCANNING;

        broadcastStateUpdate(mCurrentState);

        // The runnable reposts itself every 3.5 s until checkScanRecords returns true. If stopScan
        // has nulled mBLEScanner it logs and stops reposting; close cancels it outright.
        scanCheckHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mBLEScanner != null)
                {
                    boolean isRecordFound = checkScanRecords();
                    if(!isRecordFound)
                    {
                        scanCheckHandler.postDelayed(this, 3500L);
                    }
                }
                else
                {
                    Log.d(TAG, "Ble scanner is null");
                }
            }

        }, 3500L);
    }

    /** checkScanRecords()
     *
     * Parses scan after 3.5s delay to see if stored records match
     * appropriate connection mode.
     *
     */

    private boolean checkScanRecords()
    {
        // Example: with records at RSSI -70 (configured), -55 (slave) and -60 (other), -70 is
        // taken first, -55 is skipped as a slave despite being stronger, and -60 replaces -70. The
        // strongest non-slave wins whatever order the set yields.
        if(!scanRecordSet.isEmpty())
        {
            for(EdelScanRecord record : scanRecordSet)
            {
                if(closestScanRecord != null)
                {
                    if(record.getRssi() > closestScanRecord.getRssi())
                    {
                        if(!EdelBluetoothManager.INSTANCE.isModeSlave(record.getServiceData()))
                        {
                            closestScanRecord = record;
                        }
                    }
                }
                else
                {
                    if(!EdelBluetoothManager.INSTANCE.isModeSlave(record.getServiceData()))
                    {
                        closestScanRecord = record;
                    }
                }
            }

            if(closestScanRecord != null)
            {
                // The first time the winner has unknown mode, it is discarded and scanning
                // continues for another 3.5 s. Once isScanTolerated is set, an unknown-mode winner
                // is accepted; only stopScan resets the flag.
                if(EdelBluetoothManager.INSTANCE.isModeUnknown(closestScanRecord.getServiceData()) &&
                        !isScanTolerated)
                {
                    isScanTolerated = true;
                    closestScanRecord = null;
                    return false;
                }

                // Pending checks are cancelled before the scan stops, so no later check runs
                // against the chosen record.
                scanCheckHandler.removeCallbacksAndMessages(null);
                stopScan();

                // Configured or unknown mode connects at once. Any other non-slave mode only moves
                // to DEVICE_FOUND and broadcasts it, without connecting.
                if(EdelBluetoothManager.INSTANCE.isModeConfigured(closestScanRecord.getServiceData()) ||
                        EdelBluetoothManager.INSTANCE.isModeUnknown(closestScanRecord.getServiceData()))
                {
                    connectDevice(closestScanRecord.getDevice());
                }
                else
                {
                    mCurrentState = State.DEVICE_FOUND;
                    broadcastStateUpdate(mCurrentState);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Unlike close, this keeps the scan and stored records. It sets DISCONNECTED without a state
     * broadcast and announces only ACTION_GATT_CLOSED.
     */
    public void flightClose() {
        if(mBluetoothGatt != null)
        {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        synchronized (gattOperationLock)
        {
            // Clearing the flag here keeps processNextCommand from staying blocked on a write
            // whose completion can no longer arrive once the GATT is closed.
            isOperationCompleted = true;
        }

        mCurrentState = State.DISCONNECTED;

        Intent intent = new Intent(ACTION_GATT_CLOSED);
        intent.putExtra(EXTRA_DATA, mLastConnectedDevice);
        sendBroadcast(intent);
    }

    /**
     * Drops the current connection but reports DEVICE_FOUND rather than DISCONNECTED. It sends
     * both the disconnected broadcast and a state broadcast.
     */
    public void disconnectForNewDevice() {
        stopScan();

        if(mBluetoothGatt != null)
        {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        synchronized (gattOperationLock)
        {
            isOperationCompleted = true;
        }

        mCurrentState = State.DEVICE_FOUND;

        Intent intent = new Intent(ACTION_GATT_DISCONNECTED);
        intent.putExtra(EXTRA_DATA, mLastConnectedDevice);
        sendBroadcast(intent);

        broadcastStateUpdate(mCurrentState);
    }

    /** onDiscover(ScanResult)
     *
     * Handler for scan results
     *
     * @param result Result of scan that ends in a ServiceData found in unit.
     *
     */

    @Override
    public void onDiscover(final ScanResult result) {
        // Only names accepted by isWantedDevice are handled; in any other state than SCANNING or
        // SEARCHING a matching result is just logged.
        if(EdelBluetoothManager.INSTANCE.isWantedDevice(result.getDevice().getName()))
        {
            EdelScanRecord record = new EdelScanRecord(result);
            if(mCurrentState == State.SCANNING)
            {
                // Removing before adding replaces any element equal to the new record, so the set
                // keeps the latest scan result for each such record.
                scanRecordSet.remove(record);
                scanRecordSet.add(record);
                Log.d(TAG, "Device Found");
                Log.d(TAG, result.getScanRecord().getServiceData().toString());
            }
            else if(mCurrentState == State.SEARCHING)
            {
                // SEARCHING connects to the first result whose mode is known, not slave, not
                // configured and appropriate to the wanted mode. RSSI is not compared.
                if(!EdelBluetoothManager.INSTANCE.isModeUnknown(record.getServiceData()) &&
                        !EdelBluetoothManager.INSTANCE.isModeSlave(record.getServiceData()))
                {
                    if(!EdelBluetoothManager.INSTANCE.isModeConfigured(record.getServiceData()))
                    {
                        if(EdelBluetoothManager.INSTANCE.isDeviceAppropriateToWantedMode(record.getServiceData()))
                        {
                            stopScan();
                            closestScanRecord = record;
                            connectDevice(record.getDevice());
                        }
                    }
                }
            }
            else
            {
                Log.d(TAG, "Device state not scanning or searching");
            }
        }
    }

    /**
     * Batched results are ignored; only onDiscover drives device selection.
     */
    @Override
    public void onBatchDiscover(List<ScanResult> results) {
    }

    /**
     * Same scan start as startScanning, but with no periodic check: the connection is made from
     * onDiscover while in SEARCHING.
     */
    public void findAndConnectDevice()
    {
        if(mCurrentState == State.NOT_INITIALIZED)
        {
            Log.e(TAG, "BleService not initialized");
            return;
        }

        if(mCurrentState == State.SCANNING)
        {
            Log.d(TAG, "Already scanning");
            return;
        }

        if(mCurrentState == State.SEARCHING)
        {
            Log.d(TAG, "Already searching");
            return;
        }

        if(mBLEScanner != null)
        {
            stopScan();
        }

        mBLEScanner = BleScanner.getInstance();
        mBLEScanner.setScanCallback(this);
        mBLEScanner.scanForADevice(mBluetoothAdapter);

        mCurrentState = State.SEARCHING;

        broadcastStateUpdate(mCurrentState);
    }

    public void stopScan()
    {
        // Cleared before the initialization guard, so the unknown-mode tolerance resets even when
        // the service is not initialized. The periodic check is not cancelled here; it stops once
        // it sees the null scanner.
        isScanTolerated = false;
        if(mCurrentState == State.NOT_INITIALIZED)
        {
            Log.e(TAG, "BleService not initialized");
            return;
        }
        if(mBLEScanner != null && mBluetoothAdapter != null)
        {
            mBLEScanner.stopScan(mBluetoothAdapter);
            mBLEScanner = null;
        }
    }

    /** writeCharacteristic(UUID, byte[])
     *
     * Method for writing data to the characteristic specified by a UUID.
     *
     * @param mUUID UUID that specifies characteristic.
     * @param mData Data bytes.
     *
     */

    public void writeCharacteristic(UUID mUUID, byte[] mData)
    {
        // Resets the delay, so commands queued by this overload follow each write completion
        // without waiting.
        commandDelay = 0L;
        // Data of 20 bytes or fewer, including an empty array, becomes one command holding the
        // caller's array itself. 45 bytes becomes chunks of 20, 20 and 5, queued in order to the
        // same UUID.
        if(mData.length <= 20)
        {
            Command command = new Command(mUUID, mData);
            commandQueue.add(command);
        }
        else
        {
            ByteBuffer buffer = ByteBuffer.wrap(mData);
            while(buffer.hasRemaining())
            {
                Command command = new Command(mUUID, getNextBatch(buffer));
                commandQueue.add(command);
            }
        }
        // If a write is already in flight, this call sends nothing; the queue then drains from
        // onCharacteristicWrite.
        processNextCommand();
    }

    public void writeCharacteristic(UUID mUUID, byte[] mData, long commandDelay)
    {
        // This delay also applies to commands queued earlier and not yet sent.
        this.commandDelay = commandDelay;
        if(mData.length <= 20)
        {
            Command command = new Command(mUUID, mData);
            commandQueue.add(command);
        }
        else
        {
            ByteBuffer buffer = ByteBuffer.wrap(mData);
            while(buffer.hasRemaining())
            {
                Command command = new Command(mUUID, getNextBatch(buffer));
                commandQueue.add(command);
            }
        }
        processNextCommand();
    }

    private byte[] getNextBatch(ByteBuffer mData)
    {
        // Each call advances the buffer's position by the chunk length, so the caller's
        // hasRemaining loop ends after ceil(length / 20) chunks.
        byte[] batch = new byte[Math.min(mData.remaining(), 20)];
        mData.get(batch);
        return batch;
    }

    /**
     * Sends at most one write at a time. A command is removed from the queue before sending. If
     * the GATT or the characteristic is missing, or the GATT rejects it, it is not queued again,
     * and the flag stays true so the next call moves on.
     */
    final void processNextCommand()
    {
        synchronized (gattOperationLock)
        {
            if(isOperationCompleted)
            {
                Command command = commandQueue.poll();
                if(command != null)
                {
                    // characteristicMap is filled by onServicesDiscovered, so commands polled
                    // before discovery find no characteristic and are dropped.
                    BluetoothGattCharacteristic characteristic = characteristicMap.get(command.getCharacteristicUUID());

                    if(mBluetoothGatt != null && characteristic != null)
                    {
                        characteristic.setValue(command.getBuffer());
                        boolean isSuccess = mBluetoothGatt.writeCharacteristic(characteristic);
                        if(isSuccess)
                        {
                            Log.d(TAG, "Write success");
                            Log.d(TAG, printData(command.getBuffer()));
                        }
                        else
                        {
                            Log.d(TAG, "Write failure");
                        }
                        // False only while the GATT has accepted a write; onCharacteristicWrite
                        // clears it, possibly after commandDelay.
                        isOperationCompleted = !isSuccess;
                    }
                    else
                    {
                        Log.d(TAG, "BluetoothGatt or characteristic is null");
                    }
                }
            }
        }
    }

    /**
     * Bytes print as signed decimals with a trailing separator, e.g. {1, 0xFE} gives "Data: 1, -2,
     * ".
     */
    private String printData(byte[] mData)
    {
        String data = "Data: ";
        for(byte j : mData)
        {
            data = data.concat(j + ", ");
        }
        return data;
    }

    /** getScanRecordSet()
     *
     * Scanned devices
     *
     */

    public Set<EdelScanRecord> getScanRecordSet()
    {
        // Returns the live set, not a copy, so callers see later additions and the clearing done
        // by close.
        return scanRecordSet;
    }

    /** connectDevice(BluetoothDevice)
     *
     * Attempts to connect to given device.
     *
     * @param mDevice Device to connect.
     *
     */

    public void connectDevice(BluetoothDevice mDevice)
    {
        // Scanning is stopped first so the scanner does not keep delivering results while
        // connecting.
        stopScan();
        if(mCurrentState == State.CONNECTING)
        {
            Log.v(TAG, "Already connecting to a device");
        }
        else if(mCurrentState == State.CONNECTED)
        {
            Log.v(TAG, "Already connected to a device");
        }
        else
        {
            // autoConnect false asks for a direct connection attempt. Every connection shares
            // mGattCallback, so events reach GattCallback with this service.
            mBluetoothGatt = mDevice.connectGatt(this, false, mGattCallback);
            mCurrentState = State.CONNECTING;
            broadcastStateUpdate(mCurrentState);
            mLastConnectedDevice = mDevice;
            // Clears the newly created GATT object's cached services through refreshDeviceCache.
            refreshDeviceCache();
        }
    }

    /**
     * Reuses the existing GATT object, so after close or flightClose has nulled it this only logs
     * a failure.
     */
    public void reconnect()
    {
        if(mBluetoothGatt != null)
        {
            mBluetoothGatt.connect();
            mCurrentState = State.CONNECTING;
            this.broadcastStateUpdate(mCurrentState);
        }
        else
        {
            Log.d(TAG, "Failed to reconnect");
        }
    }

    /** disconnect()
     *
     * Processes disconnection of unit.
     *
     */

    public void disconnect()
    {
        // Only disconnects, keeping the GATT object so reconnect can use it again; the write flag
        // is cleared since the pending write's completion may not come.
        stopScan();
        if(mBluetoothGatt != null)
        {
            mBluetoothGatt.disconnect();
            mCurrentState = State.DISCONNECTING;
            broadcastStateUpdate(mCurrentState);
            synchronized (gattOperationLock)
            {
                isOperationCompleted = true;
            }
        }
    }

    /** close()
     *
     * Closes connection to unit.
     *
     */

    public void close()
    {
        // Fully resets scanning and selection: stops the scan, cancels periodic checks, forgets
        // the chosen record and all stored records. mCurrentState is left as is here; onUnbind
        // sets it afterwards.
        stopScan();
        scanCheckHandler.removeCallbacksAndMessages(null);
        closestScanRecord = null;
        scanRecordSet.clear();
        if(mBluetoothGatt != null)
        {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        synchronized (gattOperationLock)
        {
            isOperationCompleted = true;
        }

        Intent intent = new Intent(ACTION_GATT_CLOSED);
        intent.putExtra(EXTRA_DATA, mLastConnectedDevice);
        sendBroadcast(intent);
    }

    /** setCharacteristicNotification(UUID)
     *
     * Enables characteristic to function as notification characteristic.
     *
     * @param mUUID UUID to identify characteristic.
     *
     */

    public boolean setCharacteristicNotification(UUID mUUID)
    {
        // Shares the write flag, so while a characteristic or descriptor write is in flight this
        // returns false without doing anything.
        synchronized (gattOperationLock)
        {
            if(isOperationCompleted)
            {
                Log.d(TAG, "setCharacteristicNotification");
                BluetoothGattCharacteristic gattCharacteristic = characteristicMap.get(mUUID);

                if(gattCharacteristic != null && mBluetoothGatt != null)
                {
                    // Notifications are enabled locally, then the client configuration descriptor
                    // is written so the peripheral starts sending them.
                    mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);

                    BluetoothGattDescriptor gattDescriptor = gattCharacteristic.getDescriptor(CHARACTERISTIC_NOTIFICATION_DESCRIPTOR_UUID);
                    gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                    boolean isSuccess = mBluetoothGatt.writeDescriptor(gattDescriptor);

                    // The flag stays false until onDescriptorWrite, which blocks queued writes
                    // until then.
                    isOperationCompleted = !isSuccess;
                    return isSuccess;
                }
                else
                {
                    if(gattCharacteristic == null)
                    {
                        Log.d(TAG, "characteristic Null");
                    }

                    if(mBluetoothGatt == null)
                    {
                        Log.d(TAG, "bluetoothGATT Null");
                    }

                    // disconnect takes gattOperationLock again while it is already held here,
                    // which works because Java monitors are reentrant. With a null GATT, the
                    // refresh fails and returns false, and reconnect only logs a failure.
                    refreshDeviceCache();
                    disconnect();
                    reconnect();

                    return false;
                }
            }
            return false;
        }
    }

    /**
     * refresh is looked up by reflection on the GATT object's runtime class. Any exception,
     * including a null mBluetoothGatt or a missing method, is logged and reported as false.
     */
    public boolean refreshDeviceCache()
    {
        try {
            BluetoothGatt localBluetoothGatt = mBluetoothGatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
            if(localMethod != null)
            {
                boolean isSuccess = (Boolean)localMethod.invoke(localBluetoothGatt);
                if(isSuccess)
                {
                    Log.d(TAG, "Bluetooth refresh cache");
                }
                return isSuccess;
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "An exception occurred while refreshing device");
        }
        return false;
    }

    /** onScanErrorOccurred(int)
     *
     * Logs scan errors.
     *
     * @param errorCode Error code.
     *
     */

    @Override
    public void onScanErrorOccurred(int errorCode) {
        // Only logs; mCurrentState stays SCANNING or SEARCHING.
        Log.d(TAG, "Scan error: " + errorCode);
    }

    /**
     * Sends an action with no extras.
     */
    final void broadcastUpdate(final String action)
    {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * The state travels as its enum name string, which receivers can turn back with State.valueOf.
     */
    final void broadcastStateUpdate(State mState)
    {
        Intent intent = new Intent(ACTION_STATE_CHANGED);
        intent.putExtra(EXTRA_DATA, mState.name());
        sendBroadcast(intent);
    }

    /**
     * Receivers register with this filter to get the service's broadcasts.
     */
    public static IntentFilter getIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_CLOSED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        intentFilter.addAction(ACTION_NOTIFICATIONS_REGISTERED);
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_STATE_CHANGED);
        return intentFilter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * After this, mCurrentState is NOT_INITIALIZED, so initialize must be called again before
     * scanning or searching works.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if(mBLEScanner !=null&& mBluetoothAdapter!=null) {
            mBLEScanner.stopScan(mBluetoothAdapter);
        }
        refreshDeviceCache();
        close();
        mCurrentState = State.NOT_INITIALIZED;
        return super.onUnbind(intent);
    }


    /** Command
     *
     * A single queued characteristic write.
     *
     */

    private class Command
    {
        /**
         * Holds a reference to its bytes, not a copy; for data of 20 bytes or fewer it is the
         * caller's array, so changes made before sending alter what is written.
         */
        private UUID characteristicUUID;
        private byte[] buffer;

        Command(UUID mUUID, byte[] mBuffer)
        {
            characteristicUUID = mUUID;
            buffer = mBuffer;
        }

        byte[] getBuffer()
        {
            return buffer;
        }

        UUID getCharacteristicUUID()
        {
            return characteristicUUID;
        }
    }
}
