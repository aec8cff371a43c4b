/*
 * Converts amounts in fen to yuan text by dividing by 100 in BigDecimal.
 */
package com.vallanor.impay.utils;

import java.math.BigDecimal;

/**
 * 金额换算: 分转元.
 */
public class AmountUtils {

	/**
	 * 分转元, 保留两位小数, 如 12345 → "123.45".
	 */
	public static String changeF2Y(Long amount) {
		// Division by 100 is always exact; setScale(2) only pads zeros, so for example 1000 gives
		// 10.00.
		return BigDecimal.valueOf(amount).divide(new BigDecimal(100)).setScale(2).toString();
	}

	/**
	 * 分转元, 不补零 (整元不带小数, 如 1000 → "10", 1050 → "10.5"); 金额不是整数时抛出异常.
	 */
	public static String changeF2Y(String amount) throws Exception {
		if (!amount.trim().matches("-?[0-9]+")) {
			throw new Exception("金额格式有误: " + amount);
		}
		return new BigDecimal(amount.trim()).divide(new BigDecimal(100)).toString();
	}
}
