/*
 * Adds Bluetooth pairing and detection events to the open-success and error callbacks.
 */
package com.torsarel.mpos.listener;

/**
 * 打开蓝牙设备监听：另报告配对中、已配对及未找到蓝牙设备
 */
public interface OpenBluetoothDeviceListener extends OpenDeviceListener {
	void onBluetoothBounding();

	void onBluetoothBounded();

	void onDetectNoBlueTooth();
}
