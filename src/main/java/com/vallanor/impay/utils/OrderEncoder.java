/*
 * Produces a fresh random order of the digits 0 to 9 on each call, drawing from SecureRandom.
 */
package com.vallanor.impay.utils;

import java.security.SecureRandom;

/**
 * 密码键盘的数字乱序：每次给出 0-9 的一个随机排列
 */
public class OrderEncoder {

	private final SecureRandom random = new SecureRandom();

	/** 返回 0-9 打乱后的 10 个数字（Fisher-Yates 洗牌） */
	public int[] reOrder() {
		int[] digital = new int[10];
		for (int i = 0; i < 10; i++) {
			digital[i] = i;
		}
		for (int i = digital.length - 1; i > 0; i--) {
			// The bound i + 1 lets a digit stay in place, which keeps every ordering equally
			// likely.
			int j = random.nextInt(i + 1);
			int t = digital[i];
			digital[i] = digital[j];
			digital[j] = t;
		}
		return digital;
	}
}
