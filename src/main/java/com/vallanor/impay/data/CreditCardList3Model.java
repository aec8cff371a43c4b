/*
 * Holds the bound cards list; the getter returns it directly, and it is null if unset.
 */
package com.vallanor.impay.data;

import java.util.ArrayList;

/**
 * GetBankCardList3 的返回: resultBean 为已绑定的信用卡.
 */
public class CreditCardList3Model {
	private ArrayList<CreditCardList3> resultBean;

	public ArrayList<CreditCardList3> getResultBean() {
		return resultBean;
	}
}
