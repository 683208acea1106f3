/*
 * Declares the checks used to filter BLE devices: by advertised name, and by service data that
 * tells whether a device suits the wanted mode or is in slave, configured or unknown mode.
 */
package com.lornetec.motionbox.bluetooth;

import android.os.ParcelUuid;
import android.support.annotation.Nullable;

import java.util.Map;

interface EdelBLEInterface {

	boolean isDeviceAppropriateToWantedMode(@Nullable Map<ParcelUuid, byte[]> serviceData);

	boolean isWantedDevice(@Nullable String name);

	boolean isModeSlave(@Nullable Map<ParcelUuid, byte[]> serviceData);

	boolean isModeConfigured(@Nullable Map<ParcelUuid, byte[]> serviceData);

	boolean isModeUnknown(@Nullable Map<ParcelUuid, byte[]> serviceData);
}
