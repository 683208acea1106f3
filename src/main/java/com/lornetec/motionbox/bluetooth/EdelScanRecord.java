/*
 * Wraps an Android ScanResult and passes on its device, signal strength and advertised service
 * data. Equality and hashing go by the device's hardware address, so repeated scan results from
 * one device count as the same record, for example in a set or list lookup.
 */
package com.lornetec.motionbox.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * BLE Scan Record
 */
public class EdelScanRecord {
    @NonNull
    private ScanResult scanResult;

    public EdelScanRecord(@NonNull ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    BluetoothDevice getDevice() {
        return scanResult.getDevice();
    }

    int getRssi() {
        return scanResult.getRssi();
    }


    /**
     * Gets complete set of service data bytes. The map contains information for service(UUID) in format (parcelUUID, Byte[])
     * @return service UUID and data bytes
     */
    @Nullable
    public Map<ParcelUuid, byte[]> getServiceData(){
        // A scan result can carry no scan record, and then null is returned instead of a map.
        if(scanResult.getScanRecord() == null) return null;
        return scanResult.getScanRecord().getServiceData();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) return false;
        if(!(obj instanceof EdelScanRecord)) return false;
        // If either record's device or address is null, the result is false, even when a record is
        // compared with itself.
        if(scanResult.getDevice() == null) return false;

        EdelScanRecord secondDevice = (EdelScanRecord) obj;

        if(secondDevice.getDevice() == null) return false;

        if(scanResult.getDevice().getAddress() == null) return false;
        if(secondDevice.getDevice().getAddress() == null) return false;
        if (scanResult.getDevice().getAddress().equals(secondDevice.getDevice().getAddress())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing the address keeps hashCode consistent with equals, which compares addresses
        // only.
        return scanResult.getDevice().getAddress().hashCode();
    }
}
