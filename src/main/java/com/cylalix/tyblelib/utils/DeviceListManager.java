/*
 * Merges maps of Bluetooth devices into a list of DeviceEntry records, adding unseen addresses and
 * updating known ones.
 */
package com.cylalix.tyblelib.utils;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Map;

public class DeviceListManager {
	/**
	 * The list is static yet reset by every constructor call, so creating a second manager empties
	 * the list that all instances share.
	 */
	public static ArrayList<DeviceEntry> devices;

	public DeviceListManager() {
		devices = new ArrayList<DeviceEntry>();
	}

	private int indexOfDevice(String address, ArrayList<DeviceEntry> devices) {
		int rst = -1;
		for (int i = 0; i < devices.size(); i++)
			if (devices.get(i).getAddress().equals(address))
				return i;

		return rst;
	}

	public synchronized void updateDevices(Map<String, BluetoothDevice> newDevices) {
		addDevices(newDevices);
	}

	public void addDevices(Map<String, BluetoothDevice> newDevices) {
		// The keys are copied to an array first, so the map can change during the loop. The
		// address is then read again from the device itself.
		for (String address : newDevices.keySet().toArray(new String[0])) {
			BluetoothDevice device = newDevices.get(address);
			if (device == null)
				continue;
			String name = device.getName();
			address = device.getAddress();
			DeviceEntry entry = new DeviceEntry(name, address, device);
			if ((address != null) && (device != null)) {
				int idx = indexOfDevice(address, devices);
				// A new address is appended even when its name is null, but an existing entry is
				// updated only when the device reports a name.
				if (idx < 0) {
					// 发现新设备
					devices.add(entry);
				} else {
					// 更新设备信息
					if (name != null)
						devices.get(idx).update(device);
				}
			}
		}
	}
}
