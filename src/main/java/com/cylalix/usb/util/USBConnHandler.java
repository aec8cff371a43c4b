/*
 * Turns the numeric message codes posted by USBReceiver and by USBUtil's polling threads into
 * callbacks that a subclass supplies. The codes are 1 for a device found, 2 and 3 for the
 * permission result, 4 for detach, and 6 and 7 for card present or absent. Because dispatchMessage
 * itself is overridden, every message sent to this handler goes through this switch.
 */
package com.cylalix.usb.util;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

public abstract class USBConnHandler extends Handler implements IUSBConn {

	@Override
	public void dispatchMessage(Message msg) {
		// A code with no case here, such as 5, is dropped without any callback.
		switch (msg.what) {
		// Code 1 carries the found UsbDevice in obj, and a null obj is passed on as null, so the
		// callback must accept null.
		case 1:
			// usb设备枚举结果
			if (msg.obj != null) {
				onUSBDevice_Found((UsbDevice) msg.obj);
			} else {
				onUSBDevice_Found(null);
			}
			break;
		case 2:
			// usb设备授权成功
			onUSBDevice_ConnectSuccess();
			break;
		case 3:
			// usb设备授权失败
			onUSBDevice_ConnectFail();
			break;
		case 4:
			// usb设备拔出
			onUSBDevice_Disconnect();
			break;
		case 6:
			// 卡在位
			onCardOn();
			break;
		case 7:
			// 卡不在位
			onCardOff();
			break;

		}
	}

}
