/*
 * Converts between byte arrays and hex text, two characters per byte.
 */
package com.vallanor.impay.utils;

/**
 * 字节数组与十六进制字符串互转
 */
public class ByteUtils {

	/**
	 * 字节数组转十六进制字符串（大写），null 得到 ""
	 */
	public static String byteArray2HexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking with 0xFF stops sign extension, so byte -1 prints as FF rather than as a
			// negative value.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转字节数组，奇数长度时末位补0
	 */
	public static byte[] hexString2ByteArray(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		if (hex.length() % 2 == 1) {
			// Padding on the right turns "ABC" into "ABC0", which gives the bytes 0xAB and 0xC0; a
			// non-hex character makes parseInt throw.
			hex += "0";
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
