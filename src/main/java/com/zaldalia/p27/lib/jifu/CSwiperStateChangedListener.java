/*
 * Callbacks that a swipe controller uses to report a card read, from waiting and detection through
 * Bluetooth connection to a decoded result or an error.
 */
package com.zaldalia.p27.lib.jifu;

/**
 * 刷卡器状态回调（CDcSwiperController 通知调用者）
 */
public interface CSwiperStateChangedListener {

	void onWaitingForCardSwipe();				// 等待刷卡/插卡

	void onTradeCancel();						// 交易取消

	void onTimeout();							// 超时

	void onInterrupted();						// 中断

	/**
	 * resultData and scriptResult carry the card's raw reply bytes for the second transaction
	 * step.
	 */
	void onICResponse(int result, byte[] resultData, byte[] scriptResult);	// 二次交易结果 0:成功 1:失败

	void onGetKsnCompleted(String ksn);			// 返回KSN

	void onError(int errorCode, String errorMessage);	// 错误码及说明，0为操作成功

	void onDetectStart();

	void onDetecteError();

	void onDetected();

	void onDeviceUnplugged();

	void onDecodeError();						// 解码失败

	/**
	 * Delivers the whole read in one call. isIC tells the caller whether icData comes from a chip
	 * card or whether the track fields describe a magnetic stripe.
	 */
	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String expiryDate,
			String cardholderName, String cardType, String cardMAC, String icData, boolean isIC, String pinBlock);

	void onBluetoothBounding();					// 正在连接蓝牙

	void onBluetoothBounded();					// 蓝牙已连接

	void onDetectNoBlueTooth();					// 蓝牙连接失败

	void onDetectIcc();							// 检测到IC卡
}
