// Stands for the Itron reader SDK's byte helpers (com.itron.android.ftf, SDK absent): hex, BCD and bit-string conversions.
package com.itron.android.ftf;

public class Util {

	/** BCD bytes to their digits, e.g. {0x12, 0x34} gives "1234". */
	public static String BcdToString(byte[] b) {
		return BinToHex(b, 0, b.length);
	}

	public static String BinToHex(byte[] b, int offset, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + len; i++) {
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] HexToBin(String hex) {
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	public static byte[] hexStringToByteArray(String hex) {
		return HexToBin(hex);
	}

	/** "11100111" gives 0xE7. */
	public static int binaryStr2Byte(String bits) {
		return Integer.parseInt(bits, 2) & 0xFF;
	}

	public static String toHex(int value) {
		return Integer.toHexString(value).toUpperCase();
	}
}
