/*
 * Builds the amount plaintext by concatenating four parts.
 */
package com.zalrinor.util;

/**
 * 金额信息明文：交易标志（两位）+ 金额（12位）+ 流水号 + 卡片返回数据
 */
public final class AmountData {

	public static String build(int flag, String cardData, String amount, String transLog) {
		String amt = amount;
		// Zeros are added on the left up to 12 characters, and a longer amount is kept whole.
		// Example: flag 1 and amount "100" start with "01000000000100".
		while (amt.length() < 12) {
			amt = "0" + amt;
		}
		return String.format("%02d", flag) + amt + transLog + cardData;
	}
}
