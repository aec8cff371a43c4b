/*
 * Namespace class for set-command callbacks. Each nested listener pairs one success method with
 * the inherited onError.
 */
package com.torsarel.mpos.listener;

/**
 * 设置类指令的监听
 */
public class SetListeners {

	/**
	 * 复位设备
	 */
	public interface ResetListener extends ErrorListener {
		void onResetSuccess();
	}

	/**
	 * IC卡联机数据回写（二次授权），回送设备的处理结果 TLV
	 */
	public interface PBOCOnlineDataProcessListener extends ErrorListener {
		void onWriteProcessSuccess(byte[] icdata);
	}
}
