/*
 * Holds the list of identification records; the getter returns the stored list itself, which is
 * null if it was never filled.
 */
package com.vallanor.impay.data;

import java.util.ArrayList;

/**
 * CreditCardIdentificationListQuery 的返回: resultBean 为认证记录.
 */
public class CreditCardIdentificationListModel {
	private ArrayList<CreditCardIdentificationInfo> resultBean;

	public ArrayList<CreditCardIdentificationInfo> getResultBean() {
		return resultBean;
	}
}
