/*
 * Looks up removeBond on the given class by reflection, invokes it on the device and unboxes the
 * Boolean; lookup or invocation failures propagate as exceptions.
 */
package com.syberex.sdk;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 通过反射调用BluetoothDevice的隐藏方法(配对相关)
 */
public class ClsUtils {
	/**
	 * 解除与设备的配对
	 */
	public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method removeBondMethod = btClass.getMethod("removeBond");
		Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}
}
