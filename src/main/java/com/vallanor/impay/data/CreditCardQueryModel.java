/*
 * Wraps a list of CreditCardQueryInfo entries that starts as an empty ArrayList, so reading it
 * before any set never yields null.
 */
package com.vallanor.impay.data;

import java.util.ArrayList;
import java.util.List;

public class CreditCardQueryModel {

	private List<CreditCardQueryInfo> resultBean=new ArrayList<CreditCardQueryInfo>();
	
	public List<CreditCardQueryInfo> getResultBean() {
		return resultBean;
	}

	public void setResultBean(List<CreditCardQueryInfo> resultBean) {
		this.resultBean = resultBean;
	}
	
}
