/*
 * Pairs a CreditCardResult with a list of CreditCardList entries. Both start null until set, so
 * callers must check either one before use.
 */
package com.vallanor.impay.data;

import java.util.List;

public class CreditCardModel {

	// 返回码
	private CreditCardResult result;
	// 返回的信息
	private List<CreditCardList> resultBean;

	public CreditCardResult getResult() {
		return result;
	}

	public void setResult(CreditCardResult result) {
		this.result = result;
	}

	public List<CreditCardList> getResultBean() {
		return resultBean;
	}

	public void setResultBean(List<CreditCardList> resultBean) {
		this.resultBean = resultBean;
	}
}
