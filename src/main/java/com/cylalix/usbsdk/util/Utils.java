/*
 * Hex formatting, CCID length reading and packet counting for USB transfers.
 */
package com.cylalix.usbsdk.util;

/**
 * USB CCID 报文工具
 */
public class Utils {

	/** 前length个字节的十六进制串(小写)；参数不对时返回null */
	public static String bytesToHexString(byte[] data, int length) {
		return bytesToHexStringByIndex(data, 0, length);
	}

	public static String bytesToHexStringByIndex(byte[] data, int start, int length) {
		// Any out-of-range slice returns null rather than throwing, and so does a zero length.
		if (data == null || length <= 0 || start < 0 || start + length > data.length) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < start + length; i++) {
			String hex = Integer.toHexString(data[i] & 0xff);
			// Pads single digits: 0x0A gives "0a", 0xF3 gives "f3".
			if (hex.length() < 2) {
				sb.append(0);
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/** CCID应答头第1-4字节(小端)给出的数据长度 */
	public static int getRealDataLength(byte[] response) {
		// Needs at least 5 bytes; 6F 0A 00 00 00 gives 10.
		return (response[1] & 0xff) | (response[2] & 0xff) << 8 | (response[3] & 0xff) << 16 | (response[4] & 0xff) << 24;
	}

	/** 按每包packageSize字节分包的包数；长度为整包数时最后多一个空包 */
	public static int getPackageNum(int dataLength, int packageSize) {
		// With 64-byte packages, 100 bytes give 2 and 128 bytes give 3.
		return dataLength / packageSize + 1;
	}
}
