/*
 * Namespace class for read-command callbacks, which also inherit onError.
 */
package com.torsarel.mpos.listener;

/**
 * 读取类指令的监听
 */
public class ReaderListeners {

	/**
	 * 读取设备数据（如 KSN）
	 */
	public interface GetDeviceDataListener extends ErrorListener {
		void onGetDeviceDataSuccess(byte[] data);
	}
}
