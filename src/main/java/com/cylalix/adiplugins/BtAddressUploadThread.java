/*
 * Makes one upload call off the caller's thread, passing "1", the stored device type and null.
 */
package com.cylalix.adiplugins;

/**
 * 连接失败后在后台上报不支持的手机(通讯方式1为音频)
 */
final class BtAddressUploadThread extends Thread {
	private final String deviceType;

	BtAddressUploadThread(String deviceType) {
		this.deviceType = deviceType;
	}

	@Override
	public void run() {
		ADIPlugin.uploadUnsupportPhone("1", deviceType, null);
	}
}
