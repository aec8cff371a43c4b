/*
 * Null-or-empty check, and zero left-padding of numbers to a fixed width.
 */
package com.torsarel.mpos.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 数字左补零到 length 位
	 */
	public static String leftAddZero(long value, int length) {
		StringBuilder sb = new StringBuilder(String.valueOf(value));
		// Longer values stay unchanged: (42, 6) gives "000042", and (12345, 3) gives "12345".
		while (sb.length() < length) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}
}
