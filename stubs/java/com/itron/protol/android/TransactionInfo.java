// Stands for the Itron reader SDK's transaction description (com.itron.protol.android, SDK absent): date, time, currency and type sent to the reader.
package com.itron.protol.android;

public class TransactionInfo {
	private TransactionDateTime dateTime;
	private TransationCurrencyCode currencyCode;
	private TransationTime time;
	private TransationType type;

	public void setDateTime(TransactionDateTime dateTime) {
		this.dateTime = dateTime;
	}

	public void setCurrencyCode(TransationCurrencyCode currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setTime(TransationTime time) {
		this.time = time;
	}

	public void setType(TransationType type) {
		this.type = type;
	}
}
