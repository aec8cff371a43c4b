/*
 * A read-only transfer entry: transaction name, amount, and date and time kept as separate
 * strings, all exposed by getters only.
 */
package com.vallanor.impay.data;

/**
 * 交易详情(GetRenneMexDetail4)中 transDetailList 的一条: 营业款自动转存的一笔明细.
 */
public class TransDetailList {
	private String transName;
	private String amount;
	private String localDate;
	private String localTime;

	public String getTransName() {
		return transName;
	}

	public String getAmount() {
		return amount;
	}

	public String getLocalDate() {
		return localDate;
	}

	public String getLocalTime() {
		return localTime;
	}
}
