/*
 * Calls BluetoothDevice's setPin, setPairingConfirmation and createBond by name through
 * reflection. Any exception, including a missing method or a null argument, is caught and turned
 * into false. True is returned only when the invoked method itself returns Boolean.TRUE.
 */
package com.torsarel.mpos.utils;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙配对：经反射调用 BluetoothDevice 的配对方法，失败时返回 false
 */
public class BlueUtils {

	public static boolean setPin(BluetoothDevice device, String pin) {
		try {
			// The PIN text is passed as its UTF-8 bytes, so "1234" becomes four bytes.
			Object result = device.getClass().getMethod("setPin", byte[].class).invoke(device, pin.getBytes("UTF-8"));
			return Boolean.TRUE.equals(result);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean setPairingConfirmation(BluetoothDevice device, boolean confirm) {
		try {
			Object result = device.getClass().getMethod("setPairingConfirmation", boolean.class).invoke(device, confirm);
			return Boolean.TRUE.equals(result);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean createBond(BluetoothDevice device) {
		try {
			Object result = device.getClass().getMethod("createBond").invoke(device);
			return Boolean.TRUE.equals(result);
		} catch (Exception e) {
			return false;
		}
	}
}
