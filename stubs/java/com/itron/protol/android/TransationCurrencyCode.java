// Stands for the Itron reader SDK's transaction field TransationCurrencyCode (com.itron.protol.android, SDK absent).
package com.itron.protol.android;

public class TransationCurrencyCode {
	private String code;

	public void setCode(String code) {
		this.code = code;
	}
}
