/*
 * Static front end that opens a Bluetooth link and sends commands over it. Connecting runs
 * ConnectCallable on a one-thread executor and blocks until it yields a socket, then wraps that
 * socket in one shared CommThread. Every transCommand overload sends through that instance, so a
 * connect must succeed first. cancel and the timed overloads work through CommThread's static
 * timeout.
 */
package com.cylalix.bluetoothsdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cylalix.bluetoothsdk.connect.CommThread;
import com.cylalix.bluetoothsdk.connect.ConnectCallable;
import com.cylalix.bluetoothsdk.util.Protocols;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BlueToothApi {

	private static ExecutorService POOL = Executors.newFixedThreadPool(1);

	private static CommThread comm = null;

	public static void cancel() {
		// With the shared timeout at 0, a getResult loop already waiting ends at its next check
		// and returns -3 unless a CCID frame is ready; the next timed transCommand sets the
		// timeout again.
		CommThread.timeout = 0;
	}

	public static boolean connectDevice(BluetoothDevice device) {
		// A shut-down pool can't accept tasks, so it is replaced before submitting.
		if (POOL.isShutdown()) {
			POOL = Executors.newFixedThreadPool(1);
		}
		try {
			Future<BluetoothSocket> future = POOL.submit(new ConnectCallable(device));
			// get blocks the caller until connecting finishes; a null socket or a failed task
			// yields false and keeps the old CommThread.
			BluetoothSocket socket = future.get();
			if (socket != null) {
				// Each successful connect disconnects the old shared CommThread before replacing it.
				if (comm != null) {
					comm.disconnect();
				}
				comm = new CommThread(socket);
				return true;
			}
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean connectDevice(BluetoothDevice device, int way) {
		System.out.println("连接方式way:" + way);
		if (POOL.isShutdown()) {
			POOL = Executors.newFixedThreadPool(1);
		}
		try {
			Future<BluetoothSocket> future = POOL.submit(new ConnectCallable(device, way));
			BluetoothSocket socket = future.get();
			if (socket != null) {
				if (comm != null) {
					comm.disconnect();
				}
				comm = new CommThread(socket);
				return true;
			}
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean disconnectDevice() {
		boolean result = false;
		if (comm != null) {
			comm.disconnect();
			result = true;
		}
		return result;
	}

	public static int transCommand(int cmdId, byte[] response) {
		int ret = 0;

		byte[] cmd;
		// cmdId 0 and 1 pick the fixed power commands; any other value sends the device-parameter
		// command, always with a 3000 ms timeout.
		if (cmdId == 0) {
			cmd = Protocols.POWEROFF_CMD;
		} else if (cmdId == 1) {
			cmd = Protocols.POWERON_CMD;
		} else {
			cmd = Protocols.SETDEVICEPARAM_CMD;
		}

		ret = comm.transCommand(cmd, cmd.length, response, 3000);

		return ret;
	}

	public static int transCommand(byte[] data, int len, byte[] response) {
		return comm.transCommand(data, len, response);
	}

	public static int transCommand(byte[] data, int len, byte[] response, long timeout, boolean type) {
		byte[] cmd;
		// With type true the cancel command is sent and data and len are ignored; otherwise data
		// is wrapped by CCIDProtocol before sending.
		if (type) {
			cmd = Protocols.CANCEL_CMD;
		} else {
			cmd = Protocols.CCIDProtocol(data, len);
		}

		return comm.transCommand(cmd, cmd.length, response, timeout);
	}
}
