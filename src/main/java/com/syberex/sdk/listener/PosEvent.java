package com.syberex.sdk.listener;

/**
 * 与POS终端交互的回调: 连接状态, 收到的数据, 日志
 */
public interface PosEvent {
	void OnPosConnect(boolean isConnect);

	void onRecvData(int cmdType, byte[] data);

	void OnLogInfo(String info);
}
