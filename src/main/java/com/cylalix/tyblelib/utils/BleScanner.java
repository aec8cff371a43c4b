/*
 * Gathers Bluetooth LE scan results into one static map keyed by device address. startScan empties
 * the map and registers the shared callback, which passes each result to addDevice; stopDiscovery
 * unregisters that same callback.
 */
package com.cylalix.tyblelib.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class BleScanner {
	/**
	 * Insertion-ordered, so a device seen again replaces its value without changing its position.
	 */
	private static Map<String, BluetoothDevice> scannedDevices;

	public static BluetoothAdapter bluetoothAdapter;

	/** One callback, so stopDiscovery can end the scan startScan began. */
	private static final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			addDevice(device);
		}
	};

	static {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		scannedDevices = new LinkedHashMap<String, BluetoothDevice>();
	}

	public static synchronized void addDevice(BluetoothDevice device) {
		scannedDevices.put(device.getAddress(), device);
	}

	@SuppressWarnings("deprecation")
	public static boolean stopDiscovery() {
		if (bluetoothAdapter == null) {
			return false;
		}
		bluetoothAdapter.stopLeScan(scanCallback);
		// The returned value comes from cancelling classic discovery, not from stopping the LE
		// scan.
		return bluetoothAdapter.cancelDiscovery();
	}

	@SuppressWarnings("deprecation")
	public static boolean startScan() {
		// Cleared before the adapter check, so a scan that cannot start still leaves the map
		// empty.
		scannedDevices.clear();
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			return false;
		} else {
			// Each scan result is added through addDevice.
			return bluetoothAdapter.startLeScan(scanCallback);
		}
	}

	public static boolean clearDevices() {
		scannedDevices.clear();
		return true;
	}

	public static Map<String, BluetoothDevice> getDevices() {
		// Returns the live map itself, so callers see later scan results as they arrive.
		return scannedDevices;
	}

}
