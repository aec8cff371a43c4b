package com.dralero.mpos.jfb;

/**
 * 多媒体刷卡的事件监听接口
 */
public interface CSwiperStateChangedListener {
	/**
	 * 多媒体连接蓝牙中
	 */
	void onBluetoothBounding();
	/**
	 * 没找到蓝牙设备
	 */
	void onDetectNoBlueTooth();
	
	/**
	 * 多媒体连接蓝牙设备成功
	 */
	void onBluetoothConnected();
	/**
	 * 蓝牙已经连接上
	 */
	void onBluetoothBounded();

	/**
	 * 检测到IC卡
	 */
	void onDetectIcc();

	/**
	 * 交易被取消
	 */
	void onTradeCancel();

	/**
	 * 交易操作超时
	 */
	void onTimeout();
	
	
	/**
	 * 等待刷卡
	 */
	void onWaitingForCardSwipe();


	/**
	 * 更新进度
	 * 
	 * @param rate
	 * @param completed
	 */
	void onUpdateResult(int rate, boolean completed);

	/**
	 * 解码完成
	 */
	void onDecodeCompleted(String formatId, String ksn, String encTracks,
			int track1Length, int track2Length, int track3Length,
			String random, String maskedPan, String expiryDate,
			String cardholderName, int cardType, String cardMac, String iccData,
			boolean isIC, String pinBlock);

	/**
	 * 错误处理
	 * 
	 * @param errorCode
	 * @param errMsg
	 */
	void onError(int errorCode, String errMsg);
	
	/**
	 * 连接中断
	 */
	void onInterrupted();

	/**
	 * 返回KSN
	 */
	void onGetKsnCompleted(String ksn);
	
	/**
	 * 返回应答结果
	 * @param state
	 * @param script
	 * @param track2Equivalent
	 */
	void onICResponse(int state, byte[] script, byte[] track2Equivalent);
}
