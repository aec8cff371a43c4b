/*
 * A read-only pair of bank id and bank name, with no setters.
 */
package com.vallanor.impay.data;

/**
 * 银行列表(缓存的总行列表)的一条: 银行 id 与名称.
 */
public class CreditCardList {
	private String bankId;
	private String bankName;

	public String getBankId() {
		return bankId;
	}

	public String getBankName() {
		return bankName;
	}
}
