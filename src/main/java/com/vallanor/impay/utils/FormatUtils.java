/*
 * Input checks for ID numbers, scan-link prefixes and digit-only strings; none of them throw, and
 * null gives false.
 */
package com.vallanor.impay.utils;

/**
 * 输入格式校验
 */
public class FormatUtils {

	private static final int[] ID_WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK = "10X98765432";

	/** 身份证号：15 位数字，或 17 位数字加校验位（数字或 X），18 位的校验位须对 */
	public static boolean isIndetityCard(String id) {
		if (id == null) {
			return false;
		}
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHT[i];
		}
		// The weighted sum of the first 17 digits, modulo 11, indexes ID_CHECK; for a remainder of
		// 2 the last character must be X, and lowercase x also passes.
		return Character.toUpperCase(id.charAt(17)) == ID_CHECK.charAt(sum % 11);
	}

	/** 二维码支付请求：以 rennemex:// 开头的链接 */
	public static boolean isQrCodeRequest(String str) {
		return str != null && str.startsWith("rennemex://");
	}

	/** 全为数字（订单号） */
	public static boolean isDigits(String str) {
		return str != null && str.matches("\\d+");
	}
}
