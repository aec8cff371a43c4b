/*
 * Success callback for opening a device; failures arrive through the inherited onError.
 */
package com.torsarel.mpos.listener;

/**
 * 打开设备监听
 */
public interface OpenDeviceListener extends ErrorListener {
	void onOpenSuccess();
}
