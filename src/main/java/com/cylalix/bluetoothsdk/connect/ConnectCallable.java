/*
 * Runs as a task that returns a connected socket. The SPP service UUID selects the reader's
 * serial-port profile, and any IOException is logged and turned into a null result after the
 * half-open socket is closed.
 */
package com.cylalix.bluetoothsdk.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * 建立到读卡器的SPP连接；失败时返回null。
 * way的高4位为连接方式：6为不加密(insecure)的RFCOMM，其余为加密的RFCOMM
 */
public class ConnectCallable implements Callable<BluetoothSocket> {
	private static final String TAG = "ConnectCallable";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothDevice device;
	private int way;

	public ConnectCallable(BluetoothDevice device) {
		// Way 0 has high nibble 0, so this constructor always uses a secure socket.
		this(device, 0);
	}

	public ConnectCallable(BluetoothDevice device, int way) {
		this.device = device;
		this.way = way;
	}

	@Override
	public BluetoothSocket call() {
		BluetoothSocket socket = null;
		try {
			// Only the high nibble counts: 0x61 >> 4 = 6 gives insecure, 0x51 >> 4 = 5 gives
			// secure.
			if ((way >> 4) == 6) {
				socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
			} else {
				socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			}
			// Blocks until the link is up or fails.
			socket.connect();
			return socket;
		} catch (IOException e) {
			Log.d(TAG, "连接失败:" + e.getMessage());
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}
	}
}
