// Stands for the Itron reader SDK's FSK command event listener (com.itron.protol.android, SDK absent).
package com.itron.protol.android;

public interface CommandStateChangedListener {
	void OnCheckCRCErr();

	void OnConnectErr();

	void OnDevicePlug();

	void OnDeviceUnPlug();

	void OnDevicePresent();

	void OnDeviceUnPresent();

	void OnKeyError();

	void OnNoAck();

	void OnPrinting();

	void OnTimeout();

	void OnWaitingOper();

	void OnWaitingPin();

	void OnWaitingcard();

	void onError(int code, String msg);

	void onGetCardNo(String cardNo);

	void onGetKsn(String ksn);

	void onICWaitingOper();

	void onWaitingOper();
}
