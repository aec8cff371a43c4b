/*
 * Builds request messages for the bank host as ISO8583 objects. Each public method creates a
 * message of one type, appends fields in ascending field-number order through the private helpers,
 * and returns it without sending. Serial number, batch and MAC key come from the TPos singleton,
 * and terminal and merchant numbers come from PosPara. Purchase and balance messages end with a
 * MAC and return null when no MAC key is held; the other messages carry no MAC.
 */
package com.syberex.sdk;

/**
 * 组银联POS 8583报文: 签到, 回响测试, 消费, 查询余额, IC卡参数(公钥/AID)查询与下载
 */
public class PosPak {

	private static ISO8583 newPak(String msgType) {
		ISO8583 p = new ISO8583();
		p.msgType = Util.HexToBin(msgType);
		return p;
	}

	// 11域 流水号
	private static void addF11(ISO8583 p) {
		// Keeps the last six digits: f11 = 1234567 gives "234567", and 42 is zero-padded to
		// "000042".
		p.AddGDBcd(11, String.format("%06d", TPos.getObj().f11 % 1000000));
	}

	// 41域 终端号, 42域 商户号
	private static void addTermAndMerch(ISO8583 p) {
		p.AddGDBin(41, PosPara.TermNo.getBytes());
		p.AddGDBin(42, PosPara.MerchNo.getBytes());
	}

	// 60域 交易类型码 + 批次号 + 网络管理信息码, BCD
	private static void addF60(ISO8583 p, String type, String netCode) {
		// The length counts characters of type + batch hex + code: with a 3-byte batch 00 00 01
		// and code "301", "00000001301" is 11 digits.
		String s = type + Util.B2Hex(TPos.getObj().pici) + netCode;
		p.AddBitMap(60);
		p.AddBCDLen(s.length(), 2);
		p.AddBCDData(s.getBytes());
	}

	// 变长二进制域(2字节BCD长度)
	private static void addLLLBin(ISO8583 p, int fieldNo, byte[] data) {
		p.AddBitMap(fieldNo);
		p.AddBCDLen(data.length, 2);
		p.AddBin(data);
	}

	// 2域 主账号, 数据为BCD, 去掉右补的F
	private static void addF2(ISO8583 p, byte[] mainAcct) {
		if (mainAcct == null)
			return;
		String pan = Util.B2Hex(mainAcct);
		// Trailing F nibbles are padding: hex "6222021234567890123F" becomes a 19-digit PAN with
		// length 19 in a 1-byte BCD prefix.
		while (pan.endsWith("F"))
			pan = pan.substring(0, pan.length() - 1);
		p.AddBitMap(2);
		p.AddBCDLen(pan.length(), 1);
		p.AddBCDData(pan.getBytes());
	}

	// 35域/36域 磁道数据: 第一字节为数字个数, 其后为BCD
	private static void addTrack(ISO8583 p, int fieldNo, byte[] cd, int lenBytes) {
		// Arrays shorter than 2 bytes hold no track digits, so the field is omitted; field 35 gets
		// a 1-byte length prefix, field 36 a 2-byte one.
		if (cd == null || cd.length < 2)
			return;
		byte[] d = new byte[cd.length - 1];
		System.arraycopy(cd, 1, d, 0, d.length);
		p.AddBitMap(fieldNo);
		p.AddBCDLen(Util.UnB(cd[0]), lenBytes);
		p.AddBin(d);
	}

	// 14域 卡有效期YYMM, 22域 服务点输入方式, 23域 卡序列号, 25域 服务点条件码
	private static void addCardFields(ISO8583 p, String f22, byte[] f14, byte[] f23) {
		if (f14 != null && f14.length >= 2) {
			byte[] yymm = new byte[2];
			System.arraycopy(f14, 0, yymm, 0, 2);
			p.AddGDBin(14, yymm);
		}
		p.AddGDBcd(22, f22 + "0");
		if (f23 != null && f23.length > 0) {
			// Pads on the left to at least four hex digits and keeps the last four: f23 = {0x01}
			// gives "00001" and then "0001".
			String s = "000" + Util.B2Hex(f23);
			p.AddGDBcd(23, s.substring(s.length() - 4));
		}
		p.AddGDBcd(25, "00");
	}

	// 26域 PIN获取码, 52域 PIN, 53域 安全控制信息
	private static void addPin(ISO8583 p, byte[] pin) {
		// A null array or a single zero byte counts as no PIN entered, so field 26 is left out.
		boolean havePin = pin != null && !(pin.length == 1 && pin[0] == 0);
		if (havePin)
			p.AddGDBcd(26, "12");
	}

	private static void addPinBlock(ISO8583 p, byte[] pin) {
		if (pin != null && pin.length == 8)
			p.AddGDBin(52, pin);
		// Field 53 is appended whether or not field 52 was, because a PIN block is added only when
		// it is exactly 8 bytes.
		p.AddGDBcd(53, "2600000000000000");
	}

	// 64域 MAC: 对消息类型至63域的数据计算
	private static ISO8583 addMac(ISO8583 p) {
		byte[] macKey = TPos.getObj().macKey;
		if (macKey == null) {
			HXPos.logcat("没有签到密钥");
			return null;
		}
		// The MAC must be appended last: it is computed over the buffer as it stands, so any field
		// added afterwards would not be covered.
		p.AddBitMap(64);
		byte[] b = p.GetBuf();
		p.AddBin(DESede.CalPosMac(b, 13, b.length - 13, macKey));
		return p;
	}

	/** 签到 */
	public static ISO8583 posMakeQianDao(String operNo, String netCode) {
		ISO8583 p = newPak("0800");
		addF11(p);
		addTermAndMerch(p);
		addF60(p, "00", netCode);
		addLLLBin(p, 63, (operNo + " ").getBytes());
		return p;
	}

	/** 回响测试 */
	public static ISO8583 posMakeEcho() {
		ISO8583 p = newPak("0820");
		addTermAndMerch(p);
		addF60(p, "00", "301");
		return p;
	}

	/** 消费 */
	public static ISO8583 posMakePBOCXiaoFei(byte[] mainAcct, String f22, byte[] cd2, byte[] cd3,
			byte[] pin, byte[] money, byte[] f55, byte[] f23, byte[] f14) {
		// A purchase needs an amount; a null amount returns before any field is built.
		if (money == null)
			return null;
		ISO8583 p = newPak("0200");
		addF2(p, mainAcct);
		p.AddGDBcd(3, "000000");
		p.AddGDBin(4, money);
		addF11(p);
		addCardFields(p, f22, f14, f23);
		addPin(p, pin);
		addTrack(p, 35, cd2, 1);
		addTrack(p, 36, cd3, 2);
		addTermAndMerch(p);
		p.AddGDBin(49, "156".getBytes());
		addPinBlock(p, pin);
		if (f55 != null)
			addLLLBin(p, 55, f55);
		byte[] f60 = TPos.getObj().makeXiaoFeiField60();
		p.AddBitMap(60);
		// Here the length is fixed at 13 and the bytes go in unchanged, whereas posMakeYuE takes
		// the length from its array and packs it with AddBCDData.
		p.AddBCDLen(13, 2);
		p.AddBin(f60);
		return addMac(p);
	}

	/** 查询余额 */
	public static ISO8583 posMakeYuE(byte[] mainAcct, String f22, byte[] cd2, byte[] cd3,
			byte[] f55, byte[] pin, byte[] f14, byte[] f23) {
		ISO8583 p = newPak("0200");
		addF2(p, mainAcct);
		p.AddGDBcd(3, "310000");
		addF11(p);
		addCardFields(p, f22, f14, f23);
		addPin(p, pin);
		addTrack(p, 35, cd2, 1);
		addTrack(p, 36, cd3, 2);
		addTermAndMerch(p);
		p.AddGDBin(49, "156".getBytes());
		addPinBlock(p, pin);
		if (f55 != null)
			addLLLBin(p, 55, f55);
		byte[] f60 = TPos.getObj().makeYuEField60();
		p.AddBitMap(60);
		p.AddBCDLen(f60.length, 2);
		p.AddBCDData(f60);
		return addMac(p);
	}

	/**
	 * IC卡参数查询(POS状态上送): code为"372"公钥, "382"AID; start为已收到的个数
	 */
	public static ISO8583 posMakePosParaQuery(byte[] code, int start) {
		ISO8583 p = newPak("0820");
		addTermAndMerch(p);
		addF60(p, "00", new String(code));
		// "1" followed by the count on two digits: start = 3 sends "103".
		addLLLBin(p, 62, String.format("1%02d", start).getBytes());
		return p;
	}

	/** 下载一个IC卡公钥: RID(9F06) + 索引(9F22) */
	public static ISO8583 posMakeDownLoadCert(PBOC_TLV t9f06, PBOC_TLV t9f22) {
		ISO8583 p = newPak("0800");
		addTermAndMerch(p);
		addF60(p, "00", "370");
		byte[] a = t9f06.getTLVBuffer();
		byte[] b = t9f22.getTLVBuffer();
		// Field 62 is the RID TLV followed directly by the index TLV, with no separator.
		byte[] f62 = new byte[a.length + b.length];
		System.arraycopy(a, 0, f62, 0, a.length);
		System.arraycopy(b, 0, f62, a.length, b.length);
		addLLLBin(p, 62, f62);
		return p;
	}

	/** 下载一个AID参数 */
	public static ISO8583 posMakeDownLoadAIDPara(PBOC_TLV t9f06) {
		ISO8583 p = newPak("0800");
		addTermAndMerch(p);
		addF60(p, "00", "380");
		addLLLBin(p, 62, t9f06.getTLVBuffer());
		return p;
	}

	/** 参数下载结束: code为"371"公钥, "381"AID */
	public static ISO8583 posMakeDownLoadFinish(byte[] code) {
		ISO8583 p = newPak("0800");
		addTermAndMerch(p);
		addF60(p, "00", new String(code));
		return p;
	}
}
