/*
 * Callbacks for a device search: one per found device and one when the search ends.
 */
package com.torsarel.mpos.listener;

import com.torsarel.mpos.DeviceInfo;

/**
 * 搜索设备监听
 */
public interface DeviceSearchListener {
	void foundOneDevice(DeviceInfo deviceInfo);

	void discoveryFinished();
}
