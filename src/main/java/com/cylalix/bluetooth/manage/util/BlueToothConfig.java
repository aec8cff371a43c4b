/*
 * Static state shared by the Bluetooth classes: the default adapter, the combined connection byte
 * read by connect and updated by setConnFromConfig, and the target PN.
 */
package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothAdapter;

/**
 * 蓝牙连接设置：连接方式(高4位为连接方式，低4位为设备参数给出的连接类型)和目标设备PN
 */
public class BlueToothConfig {
	public static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private static int btConnType = 0;
	private static String targetDeviceType = null;

	public static int getBtConnType() {
		return btConnType;
	}

	public static void setBtConnType(int connType) {
		btConnType = connType;
	}

	public static void setTargetDeviceType(String deviceType) {
		targetDeviceType = deviceType;
	}
}
