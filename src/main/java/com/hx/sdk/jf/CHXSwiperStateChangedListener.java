/*
 * Callback contract through which CHXSwiperController reports device, Bluetooth and card-read
 * events. In the shown controller, only onBluetoothBounded, onInterrupted, onICResponse,
 * onWaitingForCardSwipe, onDetectIcc, onDecodeError, onTimeout, onDecodeCompleted,
 * onGetKsnCompleted and onTradeCancel are ever invoked.
 */
package com.hx.sdk.jf;

public interface CHXSwiperStateChangedListener {


	/**
	 * 刷卡器等待插入设备
	 */
	public abstract void onWaitingForDevice();

	/**
	 * 没有检测到刷卡设备
	 */
	public abstract void onNoDeviceDetected();

	/**
	 * 检测到刷卡设备
	 */
	public abstract void onDevicePlugged();

	/**
	 * 设备断开连接
	 */
	public abstract void onDeviceUnplugged();

	/**
	 * 开始解码
	 */
	public abstract void onDecodingStart();

	/**
	 * 解码完成
	 * 
	 * @param encTracks
	 *            加密轨道数据
	 * @param ksn
	 *            ksn号
	 */
	public abstract void onDecodeCompleted(String status, String ksn,
			String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN,
			String expiryDate, String cardHolderName, String cardType,
			String cardMac, String iccData, boolean isic, String pinblock);

	/**
	 * 出现错误
	 * 
	 * @param err
	 *            错误码
	 * @param str
	 *            错误信息
	 */
	public abstract void onError(int err,String str);

	/**
	 * 解码错误
	 * 
	 * @param err
	 *            错误码
	 */
	public abstract void onDecodeError(DecodeResult err);

	/**
	 * 蓝牙设备正在连接
	 */
	public abstract void onBluetoothBounding();

	/**
	 * 蓝牙设备已连接
	 */
	public abstract void onBluetoothBounded();

	/**
	 * 蓝牙设备未连接
	 */
	public abstract void onInterrupted();

	/**
	 * Invoked when a command 3 frame reports result 5.
	 */
	public abstract void onTimeout();

	public abstract void onTradeCancel();

	public abstract void onWaitingForCardSwipe();

	public abstract void onCardSwipeDetected();

	public abstract void onDetectIcc(); // 检测到IC插入

	public abstract void onDetectNoBlueTooth();

	public abstract void onDetectStart();

	public abstract void onDetected();

	public abstract void onDetecteError();

	/**
	 * Receives the userPDNo field of a command 14 frame as text.
	 */
	public abstract void onGetKsnCompleted(String pindat);

	/**
	 * The controller always passes status 0 and null for both arrays.
	 */
	public abstract void onICResponse(int status, byte[] arqC, byte[] apdu);

}
