package com.dralero.command;

/**
 * MPOS指令码（2字节，帧中第6、7字节）。
 * <p>帧格式：55 AA | 类型(51请求/上报，41应答，45错误应答) | 包ID | 长度(2字节，低位在前，含指令码) | 指令码 | 数据 | LRC | CC 33。
 * 取值须满足：上报指令第二字节不为0（ReportResult以cBuffer[1]!=0判断上报有效）；均不为00 00（00 00为通用应答）。
 * 具体数值协议文档未随代码提供，此处按功能分组（高字节为组，低字节为序号）取定。
 * 用作身份比较（CorresponseUtil.setTimeout 用 equals），故每个指令为唯一的数组对象。
 */
public class CorresponseCommand {

	/* ---- 设备管理 ---- */
	/** 读取版本信息 */
	public static final byte[] CMD_READ_VERSION = { 0x01, 0x01 };
	/** 设置蓝牙名称 */
	public static final byte[] CMD_SET_BLUETOOTH_NAME = { 0x01, 0x02 };
	/** 设置终端序列号 */
	public static final byte[] CMD_SET_MPOS_NUMBER = { 0x01, 0x03 };
	/** 读取终端时间 */
	public static final byte[] CMD_READ_CUR_DATE = { 0x01, 0x04 };
	/** 设置终端时间 */
	public static final byte[] CMD_SET_CUR_DATE = { 0x01, 0x05 };
	/** 复位（中断当前操作） */
	public static final byte[] CMD_RESET_OPERATE = { 0x01, 0x06 };
	/** 读取终端状态 */
	public static final byte[] CMD_GET_POS_STATUS = { 0x01, 0x07 };
	/** 终端显示 */
	public static final byte[] CMD_DISPLAY_ON_TERMI = { 0x01, 0x08 };
	/** 写终端程序 */
	public static final byte[] CMD_UPDATE_APP = { 0x01, 0x09 };
	/** 缓存数据 */
	public static final byte[] CMD_CACHE_DATA = { 0x01, 0x0A };
	/** 灌入交易记录 */
	public static final byte[] CMD_SET_DATA = { 0x01, 0x0B };
	/** 灌出交易记录 */
	public static final byte[] CMD_READ_DATA = { 0x01, 0x0C };

	/* ---- 密钥 ---- */
	/** 灌输主密钥 */
	public static final byte[] CMD_FILLING_MASTER_KEY = { 0x02, 0x01 };
	/** 灌输密文主密钥 */
	public static final byte[] CMD_FILLING_CIPHER_MASTER_KEY = { 0x02, 0x02 };
	/** 开始灌输主密钥 */
	public static final byte[] CMD_START_FILLING_MASTER_KEY = { 0x02, 0x03 };
	/** 上报：灌输主密钥结果 */
	public static final byte[] CMD_REPORT_FILLING_RESULT = { 0x02, 0x04 };
	/** 灌输工作密钥 */
	public static final byte[] CMD_FILLING_WORK_KEY = { 0x02, 0x05 };
	/** 计算MAC */
	public static final byte[] CMD_CALCULATE_MAC = { 0x02, 0x06 };
	/** 校验MAC */
	public static final byte[] CMD_CHECK_MAC = { 0x02, 0x07 };
	/** 取密钥校验值 */
	public static final byte[] CMD_GET_CHECKVAL = { 0x02, 0x08 };

	/* ---- 刷卡 ---- */
	/** 开始刷卡 */
	public static final byte[] CMD_SWIPE_CARD = { 0x03, 0x01 };
	/** 读取刷卡数据 */
	public static final byte[] CMD_READ_TDB_DATA = { 0x03, 0x02 };
	/** 开始刷卡(DUKPT) */
	public static final byte[] CMD_SWIPE_CARD_DUKPT = { 0x03, 0x03 };
	/** 上报：刷卡结果 */
	public static final byte[] CMD_SWIPE_CARD_RESAULT = { 0x03, 0x04 };
	/** 读取刷卡密文数据(DUKPT) */
	public static final byte[] CMD_READ_TDB_DATA_DUKPT = { 0x03, 0x05 };

	/* ---- 输密 ---- */
	/** 开始输密 */
	public static final byte[] CMD_START_INPUT_PIN = { 0x04, 0x01 };
	/** 开始输密（显示卡号） */
	public static final byte[] CMD_START_INPUT_PIN_WHOWPAN = { 0x04, 0x02 };
	/** 读取PIN密文 */
	public static final byte[] CMD_READ_PINBLOCK = { 0x04, 0x03 };
	/** 开始输密(DUKPT) */
	public static final byte[] CMD_START_INPUT_PIN_DUKPT = { 0x04, 0x04 };
	/** 开始输密(DUKPT，显示卡号) */
	public static final byte[] CMD_START_INPUT_PIN_DUKPT_SHOWPAN = { 0x04, 0x05 };
	/** 上报：输密结果 */
	public static final byte[] CMD_INPUT_PIN_RESAULT = { 0x04, 0x06 };
	/** 读取PIN密文(DUKPT) */
	public static final byte[] CMD_READ_PINBLOCK_DUKPT = { 0x04, 0x07 };

	/* ---- IC卡(PBOC) ---- */
	/** 更新公钥 */
	public static final byte[] CMD_UPDATE_PUBLIC_KEY = { 0x05, 0x01 };
	/** 更新AID */
	public static final byte[] CMD_UPDATE_AID = { 0x05, 0x02 };
	/** 开始PBOC流程 */
	public static final byte[] CMD_EXECUTE_PBOC = { 0x05, 0x03 };
	/** 上报：PBOC流程结果 */
	public static final byte[] CMD_REPORT_PBOC = { 0x05, 0x04 };
	/** 读取PBOC结果数据 */
	public static final byte[] CMD_READ_PBOC_RESULT = { 0x05, 0x05 };
	/** 二次授权 */
	public static final byte[] CMD_EXECUTE_PBOC_SECOND_AUTH = { 0x05, 0x06 };
	/** 上报：二次授权结果 */
	public static final byte[] CMD_REPORT_PBOC_SECOND_AUTH = { 0x05, 0x07 };
	/** 读取二次授权结果 */
	public static final byte[] CMD_READ_PBOC_SECOND_AUTH = { 0x05, 0x08 };
	/** 结束PBOC流程 */
	public static final byte[] CMD_END_PBOC = { 0x05, 0x09 };
	/** 开始电子现金余额查询 */
	public static final byte[] CMD_START_ELECTRONIC_CASH_BALANCE = { 0x05, 0x0A };
	/** 上报：电子现金余额查询结果 */
	public static final byte[] CMD_REPORT_ELECTRONIC_CASH_BALANCE = { 0x05, 0x0B };
	/** 读取电子现金余额 */
	public static final byte[] CMD_READ_ELECTRONIC_CASH_BALANCE = { 0x05, 0x0C };
	/** 读取电子现金记录 */
	public static final byte[] CMD_READ_ECASH_RECORD = { 0x05, 0x0D };

	/* ---- 业务激活/8583 ---- */
	/** 业务激活 */
	public static final byte[] CMD_SERVICE_ACTIVIDE = { 0x06, 0x01 };
	/** 交易激活 */
	public static final byte[] CMD_TRADE_ACTIVIDE = { 0x06, 0x02 };
	/** 读取8583报文 */
	public static final byte[] CMD_GET_8583_DATA = { 0x06, 0x03 };
	/** 8583结果（发送与上报共用） */
	public static final byte[] CMD_8583_RESAULT = { 0x06, 0x04 };

	/* ---- 非组合(NoConcat) ---- */
	/** 读取版本信息 */
	public static final byte[] CMD_NOCONCAT_READ_MPOS_VERSION = { 0x07, 0x01 };
	/** 开始刷卡 */
	public static final byte[] CMD_NOCONCAT_SWIPE_CARD = { 0x07, 0x02 };
	/** 刷卡结果（读取与上报共用） */
	public static final byte[] CMD_NOCONCAT_SWIPE_CARD_RESULT = { 0x07, 0x03 };
	/** 开始PBOC流程 */
	public static final byte[] CMD_NOCONCAT_EXECUTE_PBOC = { 0x07, 0x04 };
	/** 上报：PBOC流程结果 */
	public static final byte[] CMD_NOCONCAT_REPORT_PBOC = { 0x07, 0x05 };
	/** 读取PBOC结果数据 */
	public static final byte[] CMD_NOCONCAT_READ_PBOC_RESULT = { 0x07, 0x06 };

}
