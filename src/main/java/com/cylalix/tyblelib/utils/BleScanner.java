/*
 * Keeps a process-wide, address-keyed record of Bluetooth devices and wraps the default adapter's
 * discovery calls. startScan empties the record before it scans, addDevice fills it, and
 * getDevices hands out the live map rather than a copy.
 */
package com.cylalix.tyblelib.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class BleScanner {
	private static Map<String, BluetoothDevice> scannedDevices;

	public static BluetoothAdapter bluetoothAdapter;

	static {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		scannedDevices = new LinkedHashMap<String, BluetoothDevice>();
	}

	/**
	 * Entries are keyed by address, so seeing a device again replaces the stored device without
	 * changing its place in insertion order.
	 */
	public static synchronized void addDevice(BluetoothDevice device) {
		scannedDevices.put(device.getAddress(), device);
	}

	public static boolean stopDiscovery() {
		if (bluetoothAdapter == null) {
			return false;
		}
		return bluetoothAdapter.cancelDiscovery();
	}

	@SuppressWarnings("deprecation")
	public static boolean startScan() {
		scannedDevices.clear();
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			return false;
		} else {
			return bluetoothAdapter.startLeScan(null);
		}
	}

	public static boolean clearDevices() {
		scannedDevices.clear();
		return true;
	}

	public static Map<String, BluetoothDevice> getDevices() {
		return scannedDevices;
	}

}
