package com.syberex.sdk;

/**
 * POS参数: 商户号, 终端号, 银行后台(POSP)地址, 终端主密钥, 签到密钥方式
 */
public class PosPara {
	public static String MerchNo = "";
	public static String TermNo = "";
	// 银行后台地址, 由setPosP设置; 默认指向本机
	public static String BankIP = "127.0.0.1";
	public static int BankPort = 8583;
	// 终端主密钥(双倍长), 用于解密签到下发的工作密钥
	public static byte[] tmk = new byte[16];
	// 签到密钥方式 004: PIN, MAC, 磁道三组双倍长密钥
	public static int QDKeyType = 4;

	/**
	 * 保存到POS的参数: 终端号(8) + 商户号(15)
	 */
	public static class PosParams {
		public String TermNo = PosPara.TermNo;
		public String MerchNo = PosPara.MerchNo;

		public byte[] GetBuf() {
			return (TermNo + MerchNo).getBytes();
		}
	}
}
