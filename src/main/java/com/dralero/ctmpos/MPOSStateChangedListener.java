package com.dralero.ctmpos;

/**
 * CMPOSController辅助类，用户设备动作通知
 * @说明 目前虽然有一些状态没有实现，可以通过观察命令直接看到，但保留相关监听接口，分别对应各设备行为。
 */
public interface MPOSStateChangedListener {
	/**
	 * 当前状态改为刷卡状态
	 */
	void onCardSwipeDetected(int SELT );
	
	/**
	 * 第二次授权通知
	 */
	void onSecondPbocDetected(int staet );
	/**
	 * 交易中3G界面冲正通知
	 */
	void onPbocDetected(int staet );
	/**
	 * 当前状态改为需要输入密码状态
	 */
	void onPinEnterDetected(int set);
	/**
	 * 当前状态改为等待刷卡状态
	 */
	void onWaitingForCardSwipe();
	/**
	 * 当前状态改为等待输入密码状态
	 */
	void onWaitingForPinEnter();
	/**
	 * 刷卡操作超时回调
	 */
	void onTimeout(int action);
	
	/**
	 * @param track2Length 
	 * @param track1Length
	 * @param track3Length
	 */
	void onSwipeCompletedWithAll(String ksn,String randomNo, String pan, String expireDT,String track23Data,
			byte[] AID, String mac, int track1Length, int track2Length, int track3Length, String name, int swipeType);
	/**
	 * 输入密码结束回调
	 *@param pinData
	 *	输入的密码及密钥(8byte:最小4bytte;最大8byte)
	 * @param randomNo
	 * 头序列号
	 */
	void onPinInputCompleted(byte[] pinData, String randomNo, int type);
	/**
	 * 输入密码结束回调
	 *@param pinData
	 *	输入的密码及密钥(8byte:最小4bytte;最大8byte)
	 */
	void onInputPinCompleted(byte[] pinData);
	/**
	 * 断开连接
	 */
	void onDisconnectMPOS();
	/**
	 * 封包后的数据
	 */
	void onPackReslut(byte[] data);
	/**
	 * 解包后的数据
	 */
	void onUnPackReslut(byte[] data);
	
	/**
	 * 录音状态返回说有数据
	 * @param data
	 */
	void onAllRecordData(byte[] data);
	/**
	 * 回调开始交易的结果数据
	 * @param pbocData
	 */
	void onStartPbocReslut(byte[] pbocData,String DF75,String ksn, String random, String pan, String expireDT,
			String track2Data, String mac, int track2Length, String name);
	/**
	 * 二次授权结果回调
	 * @param resultScript
	 * @param data
	 */
	void onSecondPbocReslut(byte[] resultScript,byte[] data);
	/**
	 * 用于获取Apk程序更新的回调
	 * @param j
	 * @param b  Apk下载失败为false
	 */
	void onUpdateResult(int j, boolean b);
	
	/**
	 * 交易3G界面的操作返回
	 * @param data
	 */
	void onTradeStart(byte[] data);
}
