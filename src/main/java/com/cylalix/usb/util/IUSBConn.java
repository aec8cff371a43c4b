/*
 * Listener for USB reader events: device found, connection success or failure, disconnect, and
 * card insertion or removal.
 */
package com.cylalix.usb.util;

import android.hardware.usb.UsbDevice;

/**
 * USB连接事件，由USBConnHandler按消息分发
 */
public interface IUSBConn {
	void onUSBDevice_Found(UsbDevice usbDevice);

	void onUSBDevice_ConnectSuccess();

	void onUSBDevice_ConnectFail();

	void onUSBDevice_Disconnect();

	void onCardOn();

	void onCardOff();
}
