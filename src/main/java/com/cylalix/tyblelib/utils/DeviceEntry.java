/*
 * Holds one scan result; update swaps in a fresh BluetoothDevice and its name while the address
 * given at construction stays fixed.
 */
package com.cylalix.tyblelib.utils;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的一个BLE设备
 */
public class DeviceEntry {
	private String name;
	private String address;
	private BluetoothDevice device;

	public DeviceEntry(String name, String address, BluetoothDevice device) {
		this.name = name;
		this.address = address;
		this.device = device;
	}

	public String getAddress() {
		return address;
	}

	public void update(BluetoothDevice device) {
		this.device = device;
		this.name = device.getName();
	}
}
