/*
 * Wraps the recognized card's BankInfo in resultBean, which is exposed read-only.
 */
package com.vallanor.impay.data;

/**
 * 银行卡自动识别(CardAutoDiscern)的返回: resultBean 为卡所属银行及卡类型(cardType "03" 为信用卡).
 */
public class CardAutoDiscernModel {
	private BankInfo resultBean;

	public BankInfo getResultBean() {
		return resultBean;
	}
}
