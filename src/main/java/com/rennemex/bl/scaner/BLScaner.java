/*
 * Runs classic Bluetooth discovery and BLE scanning together and routes both result sources into
 * report. Report forwards each named device once per scan to the listener given to setScan. The
 * broadcast receiver, the LE callback and setScan share three pieces of state: the scanning flag,
 * the listener, and the set of addresses already reported. setScan(true) resets this state before
 * starting, and setScan(false) stops both scans and drops the listener.
 */
package com.rennemex.bl.scaner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * 蓝牙刷卡器扫描：经典蓝牙搜索与 BLE 扫描同时进行，每个有名字的设备报告一次，
 * 由调用方按名字前缀(SwipeController)判定刷卡器类型。
 */
public class BLScaner {

	/** 扫描结果：蓝牙未打开时 (null, false, false)；扫到设备时 (device, false, true) */
	public interface ISwiperImpl {
		void onLeScan(BluetoothDevice device, boolean enable, boolean result);
	}

	private Context context;
	private BluetoothAdapter bluetoothAdapter;
	private ISwiperImpl swiperImpl;
	private boolean scanning;
	/**
	 * Addresses reported in the current scan; add returning false drops a device seen twice or
	 * seen by both discovery and BLE.
	 */
	private final Set<String> found = new HashSet<String>();

	private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				report((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			}
		}
	};

	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			report(device);
		}
	};

	public BLScaner(Context context) {
		this.context = context;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/** true 开始扫描并把结果交给 impl；false 停止扫描 */
	public void setScan(boolean enable, ISwiperImpl impl) {
		if (enable) {
			swiperImpl = impl;
			// When the adapter is missing or off, the listener is still stored but nothing is
			// registered, so scanning stays false.
			if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
				impl.onLeScan(null, false, false);
				return;
			}
			// Stops any earlier scan first, so the receiver is never registered twice and the old
			// callbacks end before the restart.
			stop();
			found.clear();
			// Set before the scans start so that report does not drop results arriving
			// immediately.
			scanning = true;
			context.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			bluetoothAdapter.startDiscovery();
			bluetoothAdapter.startLeScan(leScanCallback);
		} else {
			stop();
			swiperImpl = null;
		}
	}

	private void stop() {
		// Keeps unregisterReceiver from running on a receiver that was never registered, which
		// would throw IllegalArgumentException.
		if (!scanning) {
			return;
		}
		scanning = false;
		bluetoothAdapter.cancelDiscovery();
		bluetoothAdapter.stopLeScan(leScanCallback);
		context.unregisterReceiver(discoveryReceiver);
	}

	/**
	 * Synchronized because broadcast and LE callbacks may arrive on different threads; unnamed
	 * devices are skipped.
	 */
	private synchronized void report(BluetoothDevice device) {
		ISwiperImpl impl = swiperImpl;
		if (!scanning || impl == null || device == null || device.getName() == null
				|| !found.add(device.getAddress())) {
			return;
		}
		impl.onLeScan(device, false, true);
	}
}
