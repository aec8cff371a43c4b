package com.dralero.mpos.bluetooth;

import android.content.Context;

/**
 * 蓝牙控制接口
 */
public interface BluetoothControllerInf {

	/**
	 * 搜索设备，tmo秒后停止
	 */
	void discovery(Context c, int tmo, BluetoothController.BluetoothSearchListener listener);

	/**
	 * 连接指定地址的设备，状态经listener回报
	 */
	void connect(String address, BluetoothController.BluetoothStateListener listener);

	void stopDiscovery();

	void closeBluetooth();

	void stop();

	int getState();
}
