/*
 * Converts between hexadecimal text and bytes, and reads two-byte little-endian integers.
 */
package com.torsarel.mpos.utils;

/**
 * 字节与十六进制字符串转换
 */
public class ByteUtils {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static byte[] hexToByte(String hex) {
		if (hex == null) {
			return null;
		}
		// Two characters make one byte. An odd final character is dropped, and a non-hex pair
		// throws NumberFormatException; for example, "0A1F" gives {0x0A, 0x1F}.
		int len = hex.length() / 2;
		byte[] data = new byte[len];
		for (int i = 0; i < len; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}

	public static String byteToHex(byte[] data) {
		if (data == null) {
			return null;
		}
		return byteToHex(data, 0, data.length);
	}

	public static String byteToHex(byte[] data, int offset, int length) {
		StringBuilder sb = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++) {
			// Masking each nibble makes negative bytes print correctly: (byte) 0xAB gives "AB",
			// not a sign-extended value.
			sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
		}
		return sb.toString();
	}

	public static String byteToHex(byte b1, byte b2) {
		return byteToHex(new byte[]{b1, b2});
	}

	/**
	 * 两字节小端序整数：低字节在前
	 */
	public static int byteToIntLE(byte low, byte high) {
		// For example, low 0x34 and high 0x12 give 0x1234, which is 4660.
		return (low & 0xFF) | ((high & 0xFF) << 8);
	}
}
