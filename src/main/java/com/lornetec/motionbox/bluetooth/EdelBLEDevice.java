/*
 * Wraps a BluetoothDevice so wrappers compare and hash by hardware address; equals also returns
 * true for a bare BluetoothDevice with the same address.
 */
package com.lornetec.motionbox.bluetooth;

import android.bluetooth.BluetoothDevice;

public class EdelBLEDevice {
    
    private BluetoothDevice mDevice = null;

    public EdelBLEDevice(BluetoothDevice mDevice)
    {
        this.mDevice = mDevice;
    }

    public BluetoothDevice getDevice()
    {
        return this.mDevice;
    }

    @Override
    public boolean equals(Object o) {
        // A null wrapped device makes equals and hashCode throw NullPointerException.
        return (o instanceof EdelBLEDevice && this.mDevice.getAddress().equals(((EdelBLEDevice) o).getDevice().getAddress())) ||
                (o instanceof BluetoothDevice && this.mDevice.getAddress().equals(((BluetoothDevice) o).getAddress()));
    }

    @Override
    public int hashCode() {
        return this.mDevice.getAddress().hashCode();
    }
}
