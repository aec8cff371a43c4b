/*
 * Receives system broadcasts for USB detach and for the answer to the permission request made by
 * USBUtil.getUsbDevicePermission. It forwards each one as a message code to the handler given at
 * construction: 4 for detach, 2 for granted and 3 for denied. Any other action posts nothing, and
 * the handler's dispatchMessage turns the codes into callbacks.
 */
package com.cylalix.usb.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class USBReceiver extends BroadcastReceiver implements IUSBMsg {
	/**
	 * Every message from this receiver goes to this handler, which is the same handler USBUtil
	 * posts its own codes to.
	 */
	private Handler mHandler;

	public USBReceiver(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		// Logs every extra of the intent by key before acting, for diagnosis only.
		Object[] keys = bundle.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i].toString();
			Log.d("USBReceiver", "广播接收" + i + ", " + bundle.get(key) + "===" + key);
		}
		if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			// usb拔出
			mHandler.obtainMessage(4).sendToTarget();
		}
		// Checked independently of the detach test, and matched against USBUtil's static action
		// string, which is also the action of the permission PendingIntent.
		if (USBUtil.ACTION_USB_PERMISSION.equals(action)) {
			// A missing EXTRA_PERMISSION_GRANTED defaults to false and is reported as a denial
			// (code 3).
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,
					false)) {
				// usb授权成功
				mHandler.obtainMessage(2).sendToTarget();
			} else {
				// usb授权失败
				mHandler.obtainMessage(3).sendToTarget();
			}
		}
	}
}
