/*
 * Receives GATT events for BleService's connection and acts on its package-private state directly:
 * mCurrentState, commandQueue, characteristicMap and the isOperationCompleted flag under
 * gattOperationLock. A successful connection triggers service discovery, which fills
 * characteristicMap. Write, read and descriptor completions release the flag, and write
 * completions also pull the next queued command, after commandDelay if one is set. Incoming
 * notifications are forwarded as ACTION_DATA_AVAILABLE broadcasts. A non-success status on
 * connection or discovery leads to a cache refresh, a disconnect and a reconnect on the same GATT
 * object.
 */
package com.lornetec.motionbox.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.util.List;

class GattCallback extends BluetoothGattCallback {

    final BleService bleService;

    GattCallback(BleService service) {
        super();
        this.bleService = service;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // The new state is acted on only with GATT_SUCCESS; any other status goes to the recovery
        // branch instead.
        if(status == BluetoothGatt.GATT_SUCCESS)
        {
            switch (newState) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.d(BleService.TAG, "Disconnected");
                    bleService.mCurrentState = BleService.State.DISCONNECTED;

                    Intent intent = new Intent(BleService.ACTION_GATT_DISCONNECTED);
                    intent.putExtra(BleService.EXTRA_DATA, bleService.mLastConnectedDevice);
                    bleService.sendBroadcast(intent);

                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    Log.d(BleService.TAG, "Connected");
                    bleService.mCurrentState = BleService.State.CONNECTED;
                    // Commands left from an earlier connection are dropped before any write on
                    // this one.
                    bleService.commandQueue.clear();
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    // Discovery runs asynchronously; its result arrives in onServicesDiscovered,
                    // where characteristicMap is filled.
                    gatt.discoverServices();
                    bleService.broadcastUpdate(BleService.ACTION_GATT_CONNECTED);
                    break;
                default:
                    break;
            }
            // Broadcast for every successful state change, including states other than connected
            // and disconnected, where mCurrentState is unchanged.
            bleService.broadcastStateUpdate(bleService.mCurrentState);
        }
        else
        {
            Log.d(BleService.TAG, "Error on connection state changed: " + status);
            // Recovery order: clear the cached services, disconnect, then reconnect through the
            // existing GATT object.
            bleService.refreshDeviceCache();
            bleService.disconnect();
            bleService.reconnect();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);

        Log.d(BleService.TAG, "On Services Discovered");

        if(status == BluetoothGatt.GATT_SUCCESS)
        {
            List<BluetoothGattService> mServices = gatt.getServices();
            for(BluetoothGattService service : mServices)
            {
                if(service != null)
                {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for(BluetoothGattCharacteristic characteristic: characteristics)
                    {
                        if(characteristic != null)
                        {
                            // Keyed by UUID alone, so a characteristic UUID shared by two services
                            // keeps the one seen last. The map is not cleared here, so entries
                            // from earlier connections stay unless replaced.
                            bleService.characteristicMap.put(characteristic.getUuid(), characteristic);
                        }
                    }
                }
            }
            bleService.broadcastUpdate(BleService.ACTION_GATT_SERVICES_DISCOVERED);
        }
        else
        {
            Log.d(BleService.TAG, "Error on discover services: " + status);
            bleService.refreshDeviceCache();
            bleService.disconnect();
            bleService.reconnect();
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);

        synchronized (bleService.gattOperationLock)
        {
            bleService.isOperationCompleted = true;
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic mCharacteristic, int status) {
        super.onCharacteristicWrite(gatt, mCharacteristic, status);
        Log.d(BleService.TAG, "On Characteristic Write " + status);
        // The delay is read when the write completes. With commandDelay 50, the flag stays false
        // for 50 ms, so new writeCharacteristic calls only enqueue until the posted runnable sends
        // the next command.
        if(bleService.commandDelay <= 0)
        {
            synchronized (bleService.gattOperationLock)
            {
                bleService.isOperationCompleted = true;
            }
            bleService.processNextCommand();
        }
        else
        {
            bleService.nextCommandHandler.postDelayed(() -> {
                synchronized (bleService.gattOperationLock)
                {
                    bleService.isOperationCompleted = true;
                }
                bleService.processNextCommand();
            }, bleService.commandDelay);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic mCharacteristic) {
        super.onCharacteristicChanged(gatt, mCharacteristic);

        Log.d(BleService.TAG, "On Characteristic Changed");

        Intent intent = new Intent(BleService.ACTION_DATA_AVAILABLE);
        // The characteristic's current value bytes travel as EXTRA_DATA.
        intent.putExtra(BleService.EXTRA_DATA, mCharacteristic.getValue());
        bleService.sendBroadcast(intent);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);

        synchronized (bleService.gattOperationLock)
        {
            bleService.isOperationCompleted = true;
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        Log.d(BleService.TAG, "On Descriptor Write");

        // The flag is released and ACTION_NOTIFICATIONS_REGISTERED is broadcast whatever the
        // status is.
        synchronized (bleService.gattOperationLock)
        {
            bleService.isOperationCompleted = true;
        }

        bleService.broadcastUpdate(BleService.ACTION_NOTIFICATIONS_REGISTERED);
    }

    /**
     * PHY events, delivered only on API 26 and later, are logged and change no state.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int rx, int tx, int status) {
        super.onPhyUpdate(gatt, rx, tx, status);

        Log.d(BleService.TAG, "On Phy update");
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onPhyRead(BluetoothGatt gatt, int rx, int tx, int status) {
        super.onPhyRead(gatt, rx, tx, status);

        Log.d(BleService.TAG, "On phy read");
    }
}
