package com.dralero.ctmpos;

import com.dralero.command.MPOSVersion;
import com.dralero.exception.MPOSException;

/**
 * 蓝牙mpos的相关功能接口
 */
public interface MPOSControllerInf {
	/**
	 * Returned by getCMPOSState; MPOSController never assigns its state field, so it returns null.
	 */
	static enum CMPOSControllerState{
		/** 没有工作*/
		STATE_IDLE,
		/** 等待设备反馈操作结果 */
		STATE_WAITING_FOR_DEVICE,
		/** 处于录制工作状态 */
		STATE_RECORDING;
	};
	
	/**
	 * 获取当前的状态
	 * @return 返回当前状态 在CMPOSControllerState
	 */
	CMPOSControllerState getCMPOSState();

	/**
	 * Returns the device version as decoded by Command.
	 */
	MPOSVersion getMPOSVerion()throws Exception;
	/**
	 * 设备初始化，重新载入主密钥
	 * @param mKeyType 主密钥类型
	 * @param mkeyIdx 主密钥索引
	 * @param mkey 主密钥密文
	 * @return 设置是否成功
	 */
	boolean disperseTMK(byte mKeyType, int mkeyIdx, byte[] mkey)
			throws Exception;

	/**
	 * Blocking: waits up to tmo for the swipe and reports the outcome through the listener rather
	 * than a return value.
	 */
	public void startSwipeDUKPT(byte rmode, byte[] fcode, int hinflag, int tmo,
			byte[] tradeType, byte[] orderId, byte[] serialnumber,
			byte[] random, byte[] amt,byte[] defineData, int tradeDisplayMode,  byte[] defuatData,
			int promflag) throws Exception;

	/**
	 * Blocking: reports the PIN outcome through onPinInputCompleted, onPinEnterDetected or
	 * onTimeout.
	 */
	public void startInputPIN_DUKPT(byte[] fcode, int tmo, int maxLen,
			int MinLen, byte[] random) throws Exception;
	/**
	 * 查询系统当前日期时间
	 */
	byte[] getTime() throws Exception;
	/**
	 * 当前mpos设置日期时间
	 * @param time 当前系统日期
	 * @return 是否设置成功
	 */
	boolean setTime(byte[] time) throws Exception;
	/**
	 * 重启、启动mpos<br>
	 * 用于当前应用程序出现错误时，重启。或通讯正常时，询问mpos当前状态
	 * @return 是否成功
	 */
	boolean reset() throws Exception;
	/**
	 * 更新CA公钥
	 * @param flag 更新标志[0x01：添加CA公钥。0x02：删除PBOC CA公钥]
	 * @param ca 添加或删除的CA信息
	 * @return 是否成功
	 */
	boolean updateCA(int flag, byte[] ca) throws Exception,MPOSException;
	/**
	 * 更新交易AID
	 * @param flag 更新标志[1：添加AIP；2：删除AIP]	
	 * @param aid 添加或删除的AID信息
	 * @return 是否成功
	 */
	boolean updateAID(int flag, byte[] aid)  throws Exception,MPOSException;
	
	/**
	 * 启动标准流程
	 * @param tlvData 所有TLV数据（含数据长度）
	 * @param amount 交易金额（若其它TLV均为空则需设置该字段 若其它TLV字段不为空则不需要设置）
	 */
	void startPBOC(byte[] tlvData,byte[] amount) throws Exception,MPOSException;
	/**
	 * 二次授权交易
	 * @param tlvData 二次授权TLV
	 */
	void secondPBOC(byte[] tlvData) throws Exception,MPOSException;
	/**
	 * 结束标准流程
	 */
	boolean endPBOC(int flag)throws Exception, MPOSException;
	
	/**
	 * 缓存应用数据，不能更新系统应用文件，在SETTING_DATA之前调用
	 * @param pNumer 包序号，头包：为0，以后按顺序递增，最后一包要|0x80
	 * @param data 暂存数据
	 * @return 是否成功
	 */
	boolean cache_data(byte pNumer, byte[] data) throws Exception;
	/**
	 * 清空暂存区的数据
	 * @return
	 */
	boolean clean_cache() throws Exception;
	/**
	 * 将暂存区数据整合成零时文件，同时应用到系统
	 * @param offset
	 * @param data
	 * @return
	 */
	boolean setting_data(byte[] offset, byte[] data) throws Exception;
	/**
	 * 调取系统现有应用数据
	 * @return 含返回码、版本信息和刷卡器应用文件的全部数据
	 */
	byte[] read_data() throws Exception;
	
	/**
	 * @param request_state
	 * @param offset
	 * @param data
	 * @return
	 */
	byte[] update_app(byte request_state, byte[] offset, byte[] data) throws Exception;
	/**
	 * 主密钥与工作密钥的装载
	 * @param TDKType
	 * @param mkeyIdx
	 * @param tdkIdx
	 * @param tdkLen
	 * @param tdk
	 * @param tdk_CHECKVALUE
	 * @param makIdx
	 * @param makLen
	 * @param mak
	 * @param makCHECKVALUE
	 * @param pikIdx
	 * @param pikLen
	 * @param pik
	 * @param pikCHECKVALUE
	 * @return
	 * @throws Exception
	 */
	boolean disperseTDKey(byte TDKType, int mkeyIdx, int tdkIdx, int tdkLen,
			byte[] tdk, byte[] tdk_CHECKVALUE, int makIdx, int makLen,
			byte[] mak, byte[] makCHECKVALUE, int pikIdx, int pikLen,
			byte[] pik, byte[] pikCHECKVALUE) throws Exception;
	/**
	 * 查询脱机金额
	 * @param timeout
	 * @return
	 */
	byte[] query_e_cash(byte timeout) throws Exception;
	/**
	 * MAC校验
	 * @param algType
	 * @param keyIndex
	 * @param mac
	 * @param data
	 * @return
	 * @throws Exception
	 */
	boolean checkMac(int algType, int keyIndex, byte[] mac, byte[] data) throws Exception;
}
