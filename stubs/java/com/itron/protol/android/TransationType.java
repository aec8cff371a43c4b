// Stands for the Itron reader SDK's transaction field TransationType (com.itron.protol.android, SDK absent).
package com.itron.protol.android;

public class TransationType {
	private String type;

	public void setType(String type) {
		this.type = type;
	}
}
