// Stands for the Itron reader SDK's transaction field TransactionDateTime (com.itron.protol.android, SDK absent).
package com.itron.protol.android;

public class TransactionDateTime {
	private String dateTime;

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
