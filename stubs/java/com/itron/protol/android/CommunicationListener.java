// Stands for the Itron reader SDK's Bluetooth event listener (com.itron.protol.android, SDK absent).
package com.itron.protol.android;

public interface CommunicationListener {
	void onTimeout();

	void onError(int code, String msg);

	void onWaitingcard();

	void onWaitingPin();

	void onWaitingOper();

	void onShowMessage(String msg);

	void onICWaitingOper();
}
