/*
 * Converts byte arrays to uppercase hex text and back, two characters per byte.
 */
package com.calrodex.cardswiper;

/**
 * 字节数组与十六进制字符串互转
 */
public class Convert {

	/**
	 * 字节数组转大写十六进制；null 或空数组返回 null
	 */
	public static String bytesToHexString(byte[] src) {
		if (src == null || src.length <= 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			// The 0xFF mask keeps the value unsigned, so byte -1 becomes FF.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 十六进制转字节数组（两位一字节）
	 */
	public static byte[] hexStringToByte(String hex) {
		// An odd length drops the last character. A non-hex pair throws NumberFormatException.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}
}
