// Stands for the Itron reader SDK's transaction field TransationTime (com.itron.protol.android, SDK absent).
package com.itron.protol.android;

public class TransationTime {
	private String time;

	public void setTime(String time) {
		this.time = time;
	}
}
