/*
 * Base class for swiper drivers. Connect, start, stop, release, setAmount and the other lifecycle
 * hooks are empty defaults that a driver overrides, and CShxySwiper also calls the base versions
 * from its overrides. The abstract methods cover device presence, KSN, online result delivery and
 * device type.
 */
package com.calrodex.cardswiper;

import android.content.Context;

public abstract class CSwiperAdapter {
	private CSHXYSwiperController cshxySwiper;
	private CSwiperStateListener listener;
	private int typeDevice = 0;
	private Context context;
	private static CSwiperAdapter m_Instance = null;

	/**
	 * 外部调用接口 连接pos积极
	 */
	public void connectCSwiper() {
	};

	/**
	 * 外部调用接口 开启pos机刷卡
	 */
	public void startCSwiper(String random, String appendData) {
	};


	/**
	 * Empty default overload taking byte arrays; CShxySwiper does not override it, so calls on
	 * that driver do nothing.
	 */
	public void startCSwiper(int iTimeout, byte[] baRandom, byte[] baAppenddata, int timeout) {
		
	}
	/**
	 * 外部调用接口 关闭pos机刷卡
	 */
	public void stopCSwiper() {
	};

	/**
	 * 外部调用接口 释放资源
	 */
	public void releaseCSwiper() {
	};

	/**
	 * 外部调用接口 是否存在设备（pos是否断开连接等）
	 */
	public abstract boolean isDevicePresent();

	/**
	 * 外部调用接口 读取pos机器KSN
	 */
	public abstract void getKSN();

	/**
	 * 外部调用接口 读取pos机器KSN
	 */
	public abstract String getKsn();

	/**
	 * 外部调用接口 读取iccpos刷卡返回结果
	 * 
	 * @param resp
	 *            获取后台返回码
	 * @param icdata48
	 *            后台返回的48域信息
	 */
	public abstract int sendOnlineProcessResult(String resp, byte[] icdata48);

	/**
	 * 外部调用接口 获取pos设备类型
	 */
	public abstract int getDeviceType();

	public abstract String startCSwiperEx(byte[] random, byte[] appendData,
			String timer);

	/**
	 * 适用于支持设备插拔监测的平台
	 * 
	 * @param bDetectDeviceChange 是否启动设备插拔监测
	 */
	public void setDetectDeviceChange(boolean bDetectDeviceChange) {
	};

	/**
	 * Empty default; CShxySwiper leaves it unchanged.
	 */
	public void printData(String data) {
	};

	/** 设置交易金额及交易类型 */
	public void setAmount(String amount, String amountDescribe,
			String currencyCode, CSHXYSwiperController.TransactionType transactionType) {

	}

}
