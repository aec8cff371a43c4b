/*
 * Bluetooth-side wrappers that forward hex formatting and CRC appending to HexBytesUtils, keeping
 * those calls under this package's name.
 */
package com.cylalix.bluetoothsdk.util;

import com.cylalix.tyblelib.utils.HexBytesUtils;

/**
 * 蓝牙报文工具
 */
public class Utils {

	/** 前size个字节的十六进制串(小写)；参数不对时返回null */
	public static String bytesToHexString(byte[] data, int size) {
		return HexBytesUtils.bytesToHexString(data, size);
	}

	/** 前count个字节加两字节CRC(低字节在前) */
	public static byte[] addCRC(byte[] data, int count) {
		return HexBytesUtils.appendCrc(data, count);
	}
}
