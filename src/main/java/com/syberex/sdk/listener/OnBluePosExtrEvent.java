/*
 * Reports each found POS by name and MAC address, or a connect failure.
 */
package com.syberex.sdk.listener;

/**
 * 蓝牙POS搜索与连接的回调
 */
public interface OnBluePosExtrEvent {
	void onBluePosFinded(String posName, String macAddr);

	void onBluePosConnectFailed();
}
