/*
 * Runs the terminal side of a chip-card transaction on a shared singleton. Card record packets are
 * queued by AddICData, and AddInternalAuthData starts the whole chain. It reassembles the packets,
 * parses their TLV content into tlvICCardDataMap and collects the static authentication data. It
 * then runs offline data authentication (RSA recovery of the issuer and card keys with SHA-1 hash
 * checks), processing restrictions and terminal risk management. Terminal action analysis then
 * sends the first Generate AC. Findings along the way are recorded as bits in TVR and TSI.
 * OnRecvGenAc1ResultData handles the card's answer, and makeGenAC2/makeCDOLData build a second
 * Generate AC from tag 8D.
 */
package com.syberex.sdk;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PBOC {

	/**
	 * Static holders for the parts of an ARQC response, shared by every instance. They are filled
	 * only by AddGenACReturnData: a 2-byte counter, an 8-byte cryptogram, the variable issuer data
	 * and 4 CVR bytes taken from that issuer data.
	 */
	public static class GenAcRetData {
		public static byte[] atc = new byte[2];
		public static byte[] appEncData = new byte[8];
		public static byte[] fkBankData;
		public static byte[] cvr = new byte[4];
	}
	/**
	 * RSA public key of a root certificate returned by PBOC_DownPara.getCert. DDA raises the
	 * encrypted issuer certificate to the power zs, reduces it modulo mod, and requires that
	 * certificate to be exactly modLen bytes long.
	 */
	public static class Cert {
		public BigInteger mod = null;
		public int modLen;
		public int zs = 0;
	}

	/**
	 * Overwritten in checkIcCert by the card's tag 82 value; only its first two bytes are used.
	 */
	private byte[] AIP = new byte[2];
	/**
	 * Each value is written into P1 (byte index 2) of the Generate AC command. As signed bytes,
	 * -128 is 0x80 and 64 is 0x40.
	 */
	static final byte GEN_AC_AAC = 0; // 返回AAC
	static final byte GEN_AC_ARQC = -128; // 返回联机申请ARQC
	static final byte GEN_AC_TC = 64; // 返回交易TC
	/**
	 * Signed dynamic data copied in AddInternalAuthData. DDA requires its length to equal the
	 * recovered IC public key length.
	 */
	private byte[] InternalAuth;
	private byte[] InternalAuthRandom;

	/**
	 * Selects which cash-usage bit of tag 9F07 ProcLimitCheck tests. The only value in this code
	 * is false, so the non-ATM bit 0x01 is used.
	 */
	private boolean isATM = false;
	int LastInd = 0;
	/**
	 * Instance handed out by getObj; other classes reach the shared tag map and TVR/TSI through
	 * it.
	 */
	private static PBOC _self = null;

	/**
	 * Keys are uppercase hex tag strings such as "9F02", and values are the raw value bytes. The
	 * map holds card data, terminal parameters and results (95, 9F26, 9F27, 9F10) side by side,
	 * and init empties it.
	 */
	public Map<String, byte[]> tlvICCardDataMap = new HashMap<String, byte[]>();

	/**
	 * Concatenated values of the records flagged as static-authentication input. It is hashed as
	 * part of checkIcCert.
	 */
	private byte[] StaticValidData;// 静态认证数据
	private byte[] TermVer; // 终端版本参数
	/**
	 * Two-byte code compared with the card's 5F28. It is also stored under 5F2A and 9F1A by
	 * AddTermParam.
	 */
	private byte[] TermNatioinCode = { (byte) 0x01, 0x56 };
	public String RCode="Z1";

	/**
	 * Both arrays are bit sets numbered from the most significant bit of byte 0 and written only
	 * through TSISet/TVRSet. init resets both.
	 */
	private byte[] TSI = new byte[2];
	private byte[] TVR = new byte[5];

	int icCertLen = 0;

	public static boolean SHOWLOG =false ;

	
	
	public byte[] getTSI() {
		return TSI;
	}

	public byte[] getTVR() {
		return TVR;
	}

	/**
	 * Creates the instance on first use. Every later call returns the same object, so all state
	 * below is shared between callers.
	 */
	public static PBOC getObj() {
		if (_self == null) {
			_self = new PBOC();
		}
		return _self;
	}

	/**
	 * Returns 0 when tag 9C is absent. OnRecvGenAc1ResultData only acts on the values 0x01 and
	 * 0x22.
	 */
	public byte getTradeType() {
		byte data[] = tlvICCardDataMap.get("9C");
		if (data == null) {
			HXPos.logcat("缺少交易类型9C字段");
			return 0;
		}
		return data[0];
	}

	/**
	 * Bit n lands in byte n/8 with mask 0x80 >> (n%8); for example, bit 12 sets 0x08 in TSI[1].
	 * Only bits 0..15 fit the two-byte array.
	 */
	private void TSISet(int bit) {
		int byteindex = bit / 8;
		int bitindex = bit % 8;
		TSI[byteindex] |= 0x80 >> bitindex;
	}

	/**
	 * Same mapping as TSISet over five bytes, so valid bits are 0..39. For example,
	 * TRADE_LARGER_THAN_LOW_QUTA (24) sets 0x80 in TVR[3].
	 */
	private void TVRSet(int bit) {
		int byteindex = bit / 8;
		int bitindex = bit % 8;
		TVR[byteindex] |= 0x80 >> bitindex;
	}

	/**
	 * Bit positions for TVRSet, counted eight per byte from the high bit of the first byte. For
	 * example, 27 is byte 3, mask 0x10.
	 */
	public class TVRBit {
		// byte 1
		static final int OFFLINE_AUTH_MISS = 0;
		static final int OFFLINE_SDA_AUTH_FAIED = 1;
		static final int CARD_DATA_MISS = 2;
		static final int CARD_IN_WARN_FILE = 3;
		static final int OFFLINE_DDA_AUTH_FAILED = 4;
		static final int OFFLINE_CDA_AUTH_FAILED = 5;
		static final int RFU_6 = 6; // 保留
		static final int RFU_7 = 7; 

		// byte 2
		static final int VER_NOT_MATCH = 8;
		static final int APP_OUTOFDATE = 9;
		static final int APP_NOT_OPENED = 10;
		static final int CARD_NOT_ALLOWED_SERVICE = 11;
		static final int NEW_CARD = 12;
		static final int RFU_13 = 13;
		static final int RFU_14 = 14;
		static final int RFU_15 = 15;

		// byte 3
		static final int CARD_HOLDER_AUTH_FAILED = 16;
		static final int UNKNOWN_CVM = 17;
		static final int PIN_RETRY_OVER_TIME = 18;
		static final int PINPAD_ERROR = 19;
		static final int NOT_INPUT_PIN = 20;
		static final int ONLINE_PIN_INPUTED = 21;

		static final int RFU_22 = 22;
		static final int RFU_23 = 23;
		
		// byte 4
		static final int TRADE_LARGER_THAN_LOW_QUTA = 24;
		static final int OFFLINE_TRADE_LOW_QUTA = 25;
		static final int OFFLINE_TRADE_UP_QUTA = 26;
		static final int TRADE_NEED_ONLINE = 27;
		static final int MERCH_NEED_ONLINE = 28;
		  
		/**
		 * Values 32..35 belong to the fifth TVR byte; 32 maps to mask 0x80 of TVR[4].
		 */
		static final int DEFAULT_TDOL = 32;
		static final int FKH_AUTO_FAILED = 33;
		static final int SCRIPT_FAILED_BEFORE_LAST_GENAC = 34;
		static final int SCRIPT_FAILED_AFTER_LAST_GENAC = 35;
	}

	/**
	 * Bit positions for TSISet, all within the first TSI byte. For example,
	 * CARD_RISK_CHECK_EXECUTED (2) is mask 0x20.
	 */
	public class TSIBit {
		static final int OFFLINE_AUTH_EXECUTED = 0;
		static final int CVR_EXECUTED = 1;
		static final int CARD_RISK_CHECK_EXECUTED = 2;
		static final int FKH_AUTH_EXECUTED = 3;
		static final int TERM_RISK_CHECK_EXECUTED = 4;
		static final int SCRIPT_EXECUTED = 5;
	}

	/**
	 * Reads bytes from start up to the first zero byte and returns them as hex. For example, bytes
	 * 9F 02 00 give "9F02". The zero byte itself is not included, and a buffer with no zero after
	 * start runs past its end.
	 */
	private String tagToString(byte data[],int start)
	{
		int tagLen = 0;
		int index=start;
		while (data[index++]!=0) {
			tagLen++;
		}
		return Util.BinToHex(data,start,tagLen);
	}
	/**
	 * Empties the tag map and zeroes TVR and TSI before a new transaction. icDataList is left
	 * untouched.
	 */
	private void init() {

		tlvICCardDataMap.clear();
		for (int i = 0; i < 5; i++) {
			TVR[i] = 0;
		}
		for (int i = 0; i < 2; i++) {
			TSI[i] = 0;
		}
	}

	/**
	 * Message layout: byte 2 is a length and the signed data follows from byte 3. The method is
	 * the entry point for the offline flow, so the packets queued with AddICData must already be
	 * present.
	 */
	public void AddInternalAuthData(byte data[]) {

		int len = Util.UnB(data[2]);
		InternalAuth = new byte[len];
		System.arraycopy(data, 3, InternalAuth, 0, len);
		if (SHOWLOG)HXPos.logcat("Internal Auth Data" + Util.BinToHex(InternalAuth, 0, InternalAuth.length));
		// init runs after InternalAuth is copied, so that value survives. Any tags stored earlier,
		// including those from AddBlueToothRecvDataTLVList, are discarded here.
		init();

		AddTermParam();
		AddTermRunTimePara();
		int recvIcDataLen = 0;
		byte recvBuf[] = new byte[2048];

		// Each packet has a 5-byte header with a big-endian payload length in bytes 3 and 4, plus
		// two trailing bytes. For example, a payload length of 0x0190 (400) needs a 407-byte
		// packet. A mismatch or more than 2048 bytes in total abandons the whole call.
		for (int i = 0; i < icDataList.size(); i++) {
			byte tmp[] = icDataList.get(i);
			if (SHOWLOG)HXPos.logcat(i + ":" + Util.B2Hex(tmp));

			int paklen = Util.UnB(tmp[3]) * 256 + Util.UnB(tmp[4]);
			if (paklen + 7 != tmp.length) {
				HXPos.dlog("pboc", String.format("接收数据错误%d,%d", paklen + 5, tmp.length));
				return;
			}
			if (recvIcDataLen + paklen > recvBuf.length) {
				HXPos.dlog("pboc", String.format("接收数据长度错误%d,%d", recvIcDataLen + paklen, recvBuf.length));
				return;
			}
			System.arraycopy(tmp, 5, recvBuf, recvIcDataLen, paklen);
			recvIcDataLen += paklen;
		}
		if (SHOWLOG)HXPos.logcat(Util.BinToHex(recvBuf, 0, recvIcDataLen));
		// Packets are consumed here, so the next transaction starts with an empty queue.
		icDataList.clear();
		byte tsbuf[] = new byte[1024];
		int tsbuflen = 0;
		int ptr = 0;
		// The joined payload is a series of records, each led by two header bytes. The low 12 bits
		// of the header give the record length; for example, 0x01 0x20 gives 0x120 = 288 bytes.
		// Any set bit in the high nibble of the first header byte flags the record as
		// static-authentication input.
		while (ptr + 1 < recvIcDataLen) {

			int paklen = (recvBuf[ptr] & 0x0f) * 256 + Util.UnB(recvBuf[ptr + 1]);
			// A record running past the end of the data ends the loop, but the records parsed so
			// far are kept and processing continues.
			if (ptr + paklen + 2 > recvIcDataLen) {
				break; // 数据错误
			}

			if ((recvBuf[ptr] & (~0xf)) != 0) {
				PBOC_TLV tt = new PBOC_TLV();
				if (PBOCUtil.getTagLen(recvBuf, ptr, tt) == false) {
					HXPos.logcat("静态认证数据长度错误");
					return;
				}
				// Only the template's value goes into tsbuf. The copy skips the two header bytes,
				// a one-byte template tag and the length field measured by getTagLen. For example,
				// a 0x82-byte record whose length field is 2 bytes yields 0x82 - 1 - 2 = 127
				// static bytes.
				int staticLen = paklen - 1 - tt.len.length;
				if (staticLen < 0 || ptr + 3 + tt.len.length + staticLen > recvIcDataLen
						|| tsbuflen + staticLen > tsbuf.length) {
					HXPos.logcat("静态认证数据长度错误");
					return;
				}
				System.arraycopy(recvBuf, ptr + 3 + tt.len.length, tsbuf, tsbuflen, staticLen);
				tsbuflen += staticLen;
			}
			ptr += 2;
			byte[] icbuf = new byte[paklen];
			System.arraycopy(recvBuf, ptr, icbuf, 0, paklen);
			if (SHOWLOG)HXPos.logcat(Util.B2Hex(icbuf));
			// Any record that fails TLV parsing stops the whole flow before authentication.
			if (PBOCUtil.parse2(icbuf, 0, tlvICCardDataMap) == false) {
				HXPos.logcat("解析IC卡数据错误");
				return;
			}
			ptr += paklen;
		}

		// Without flagged records, DDA cannot hash the static data, so the flow stops here.
		if (tsbuflen == 0) {
			HXPos.logcat("缺少静态认证数据");
			return;
		}
		StaticValidData = new byte[tsbuflen];
		System.arraycopy(tsbuf, 0, StaticValidData, 0, tsbuflen);
		if (SHOWLOG)HXPos.logcat("静态认证数据:" + Util.B2Hex(StaticValidData));

		// The PAN from tag 5A, with its trailing F padding removed, and the amount from 9F02 are
		// copied to HXPos for the transaction record.
		byte mainAcct[] = PBOC.getObj().tlvICCardDataMap.get("5A");
		HXPos.getObj().TradeCardNo = Util.BytesToString(PBOCUtil.delBCDRightF2Hex(mainAcct));

		byte money[] = PBOC.getObj().tlvICCardDataMap.get("9F02");
		if (money != null)
			HXPos.getObj().TradeMoney = Util.B2Hex(money);
		else
			HXPos.logcat("缺少9f02金额数据");

		
		// A DDA failure only sets a TVR bit. The later steps still run, and TermBehaviorAnalysis
		// turns that bit into an AAC when the action codes select it.
		if (DDA() != 0) {
			HXPos.logcat("DDA错误");
			TVRSet(TVRBit.OFFLINE_DDA_AUTH_FAILED);
		} else {
			HXPos.logcat("DDA通过");
		}
		TSISet(TSIBit.OFFLINE_AUTH_EXECUTED);
		
		// The return codes of these three steps are only logged. TermBehaviorAnalysis is the step
		// that sends the first Generate AC to the card.
		if (ProcLimitCheck() != 0) {
			HXPos.logcat("处理限制错误");
		}

		if (TermRiskManage() != 0) {
			HXPos.logcat("终端风险管理错误");
		}

		if (TermBehaviorAnalysis() != 0) {
			HXPos.logcat("终端行为分析错误");
		}

	}

	public void AddStaticValidData(byte data[]) {
		// Same layout as the internal-auth message (length at byte 2, data from byte 3). The value
		// is replaced by AddInternalAuthData whenever that call reaches authentication.
		int len = Util.UnB(data[2]);
		StaticValidData = new byte[len];
		System.arraycopy(data, 3, StaticValidData, 0, len);
		// Blocks the calling thread for 200 ms; an interrupt is only printed.
		try {
			Thread.sleep(200);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		if (SHOWLOG)HXPos.logcat("Static ValidData=:" + Util.BinToHex(StaticValidData, 0, len));
	}
	/**
	 * Raw card packets waiting for AddInternalAuthData, which joins them in arrival order and then
	 * clears the list.
	 */
	List<byte[]> icDataList = new ArrayList<byte[]>();
	public void AddICData(byte data[]) {
		// Byte 2 equal to 1 marks the first packet of a new set, so earlier packets are dropped.
		if (data[2] == 1) {
			HXPos.logcat("清空原有数据");
			icDataList.clear();
		}
		icDataList.add(data);
	}

	// ///////////////////////////////////////////////////////
	/** 接收发卡行验证结果(Generate AC1的返回结果) */
	// ///////////////////////////////////////////////////////
	public void OnRecvGenAc1ResultData(byte data[]) {
		// Byte 2 of generateAcRetData is the cryptogram information byte; -128 (0x80) means the
		// card asked to go online. For an online request the card fields and PIN data go to TPos,
		// and field 55 is built and sent. Any other answer ends the transaction.
		HXPos.PosData ResultData = HXPos.getObj().Parse(data);
		if (ResultData.generateAcRetData[2] == -128) {
			// 联机
			TPos.getObj().pin = ResultData.pin;
			TPos.getObj().desCD2 = ResultData.cd2;
			TPos.getObj().cardType = 1;
			TPos.getObj().havePin = 1;

			TPos.getObj().mainAcctf2 = tlvICCardDataMap.get("5A");
			TPos.getObj().f14 = tlvICCardDataMap.get("5F24");
			TPos.getObj().f23 = tlvICCardDataMap.get("5F34");
			TPos.getObj().money = tlvICCardDataMap.get("9F02");

			// This must run before makePBOC8583Field55, because it stores the required tags 9F26,
			// 9F27 and 9F10.
			PBOC.getObj().AddGenACReturnData(ResultData.generateAcRetData);
			byte f55[] = PBOC.getObj().makePBOC8583Field55();
			// Type 0x01 sends a balance request and 0x22 a purchase. Any other type sends nothing,
			// although field 55 has already been built.
			if (PBOC.getObj().getTradeType() == 0x01) {
				TPos.getObj().YUE(f55);
			} else if (PBOC.getObj().getTradeType() == 0x22) {
				TPos.getObj().XiaoFei(f55);
			}
		} else {
			HXPos.logcat("结束交易");
			HXPos.getObj().SendPBOCEndDeal(null, "00".getBytes());
		}
	}

	// 从蓝牙设备传来的TLV数据加入
	public void AddBlueToothRecvDataTLVList(byte data[]) {
		// Entries start after a 5-byte header. Each entry is a 3-byte zero-padded tag field, a
		// one-byte length (at most 255) and the value. For example, 82 00 00 02 xx xx is stored
		// under "82" and 9F 02 00 06 ... under "9F02". An entry replaces any earlier value for its
		// key.
		int ptr = 5;
		while (ptr < data.length) {
			String key = tagToString(data,ptr).toUpperCase();
			// tag字段固定占3字节
			ptr+=3;

			int len = Util.UnB(data[ptr++]);
			byte[] tdata = new byte[len];
			System.arraycopy(data, ptr, tdata, 0, len);
			tlvICCardDataMap.put(key, tdata);
			ptr+=len;
			if (SHOWLOG)HXPos.logcat("tag:" + key + " data:" + Util.BinToHex(tdata, 0, tdata.length));
		}
	}

	/**
	 * Compares the hex forms of both values over the shorter length, stopping at the first
	 * uppercase 'F' (0x46) in either one. For example, "12345678" against "1234FFFF" compares only
	 * "1234" and returns true. The check also returns true when an F appears in the first
	 * position.
	 */
	private boolean compareAcc(byte acc[], byte icCard[], int offset, int len) {
		// 如果f代表发卡行规定填充位，然后跟icCard做前长度比较
		String accS = Util.BinToHex(acc, 0, acc.length);
		String icCartS = Util.BinToHex(icCard,offset, len);
		int cLen;
		int i;
		if (accS.length() > icCartS.length()) {
			cLen = icCartS.length();
		} else {
			cLen = accS.length();
		}
		byte ab[] = accS.getBytes();
		byte ib[] = icCartS.getBytes();
		for (i = 0; i < cLen; i++) {
			if (ab[i] == 0x46 || ib[i] == 0X46)
				break;
		}

		cLen = i;
		for (i = 0; i < cLen; i++) {
			if (ab[i] != ib[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns true only when f has exactly len bytes and each one equals content[offset + i].
	 */
	private boolean compareMem(byte[] f, byte[] content,int offset, int len) {
		if (f.length != len)
			return false;
		for (int i = 0; i < len; i++) {
			if (f[i] != content[offset+i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks a recovered IC public key certificate: header 0x6A, format 0x04 and trailer 0xBC. The
	 * 20 bytes before the trailer must equal a SHA-1 over the body plus tags 9F48 and 9F47, the
	 * static data and the AIP. The PAN prefix and the expiry date are then checked. The whole hash
	 * input must fit the 512-byte buffer.
	 */
	private boolean checkIcCert(byte data[]) {

		if (SHOWLOG)HXPos.logcat("解密ic证书:" + Util.BinToHex(data, 0, data.length));
		byte[] sha1tmp = new byte[512];
		if (data[0] != 0x6A)
			return false; // 头标志错误
		if (data[1] != 0x04)
			return false; // 证书格式错误
		if (data[data.length - 1] != (byte) 0xbc)
			return false; // // 尾标志错误
		// Length of the IC public key; DDA uses it to size the key it rebuilds.
		icCertLen = Util.UnB(data[19]);
		int icPubKExpLen = Util.UnB(data[20]);
		// Copies the bytes between the header and the hash, data.length - 22 of them starting at
		// index 1.
		System.arraycopy(data, 1, sha1tmp, 0, data.length - 1 - 21); // 将icCertFormat
																			// Len
																			// Exp
																			// Modul
																			// 拷贝到shatmp中
		int size = data.length - 22;
		if (SHOWLOG)HXPos.logcat("ic卡公钥SHA PART1:" + Util.BinToHex(sha1tmp, 0, size));
		// 查找并添加IC证书公钥余项
		byte remainderIcKey[] = tlvICCardDataMap.get("9F48");
		// The remainder 9F48 is optional, but the exponent 9F47 is required.
		if (remainderIcKey != null) {
			if (SHOWLOG)HXPos.logcat("ic卡余数:" + Util.BinToHex(remainderIcKey, 0, remainderIcKey.length));
			System.arraycopy(remainderIcKey, 0, sha1tmp, size, remainderIcKey.length);
			size += remainderIcKey.length;
			if (SHOWLOG)HXPos.logcat("ic卡公钥SHA PART2:" + Util.BinToHex(sha1tmp, 0, size));
		}

		// 查找并添加IC证书公钥指数
		byte icKeyExpBuf[] = tlvICCardDataMap.get("9F47");
		if (icKeyExpBuf == null)
			return false;
		if (SHOWLOG)HXPos.logcat("ic卡指数:" + Util.BinToHex(icKeyExpBuf, 0, icKeyExpBuf.length));
		System.arraycopy(icKeyExpBuf, 0, sha1tmp, size, icKeyExpBuf.length);
		size += icKeyExpBuf.length;
		if (SHOWLOG)HXPos.logcat("ic卡公钥SHA PART3:" + Util.BinToHex(sha1tmp, 0, size));

		// 添加SDA签名数据
		System.arraycopy(StaticValidData, 0, sha1tmp, size, StaticValidData.length);
		size += StaticValidData.length;
		if (SHOWLOG)System.out.println("静态认证数据:" + Util.BinToHex(StaticValidData, 0, StaticValidData.length));

		if (SHOWLOG)HXPos.logcat("ic卡公钥SHA PART4:" + Util.BinToHex(sha1tmp, 0, size));
		
		// 查找应用交互特征(AIP)
		AIP = tlvICCardDataMap.get("82");
		// 添加应用交互特征(AIP)数据
		System.arraycopy(AIP, 0, sha1tmp, size, 2);
		size += 2;
		if (SHOWLOG)HXPos.logcat("AIP:" + Util.BinToHex(AIP, 0, 2));
		if (SHOWLOG)HXPos.logcat("ic卡公钥SHA PART5:" + Util.BinToHex(sha1tmp, 0, size));
		
		// The hash input ends with the two AIP bytes from tag 82, so tag 82 must be present with
		// at least two bytes.
		byte[] sha1 = DESede.SHA1(sha1tmp, 0, size);
		if (SHOWLOG)HXPos.logcat("sha1:" + Util.BinToHex(sha1,0,sha1.length));
		if (compareMem(sha1, data, data.length - 21,20) == false) {
			return false;
		}

		// 主账号比较
		byte[] mainAcc = tlvICCardDataMap.get("5A");
		// Bytes 2..11 of the certificate carry the application PAN, compared up to the first F
		// padding.
		if (compareAcc(mainAcc, data, 2, 10) == false) {
			HXPos.logcat("比较发卡行帐号失败");
			return false;
		}

		// 有效期比较
		int mon = Integer.parseInt(Util.BinToHex(data, 12, 1));
		int year = Integer.parseInt(Util.BinToHex(data, 13, 1));
		int nowDate = Util.GetYear() * 100 + Util.GetMonth();
		if ((year * 100 + mon) < nowDate) {
			HXPos.logcat("证书过期");
			return false;
		}

		return true;

	}

	/**
	 * Checks recovered signed dynamic data: header 0x6A, format 0x05 and trailer 0xBC. The 20
	 * bytes before the trailer must equal a SHA-1 over the body plus the first four bytes of tag
	 * 9F37, which therefore must hold at least four bytes.
	 */
	private boolean checkInternalAuthResult(byte data[]) {

		byte[] sha1tmp = new byte[512];
		if (data[0] != 0x6A)
			return false; // 头标志错误
		if (data[1] != 0x05)
			return false; // 证书格式错误
		if (data[data.length - 1] != (byte) 0xbc)
			return false; // // 尾标志错误
		int icCertLen = Util.UnB(data[3]);
		int size = data.length - 1 - 20 - 1;
		System.arraycopy(data, 1, sha1tmp, 0, size);
		// 添加IC 随机数
		InternalAuthRandom = tlvICCardDataMap.get("9F37");
		HXPos.dlog("PBOC","random="+Util.B2Hex(InternalAuthRandom));
		System.arraycopy(InternalAuthRandom, 0, sha1tmp, size, 4);
		size += 4;

		byte[] sha1 = DESede.SHA1(sha1tmp, 0, size);
		return compareMem(sha1, data, data.length - 21,20);

	}

	/**
	 * Issuer public key length, taken from byte 13 of the recovered issuer certificate. DDA uses
	 * it to decide whether the IC key needs its remainder.
	 */
	int fkhCertLen = 0;
	/**
	 * 解密发卡行公钥证书
	 * 
	 * @param data
	 * @return
	 */
	private boolean checkFKHCert(byte data[]) {
		// Checks a recovered issuer certificate: header 0x6A, format 0x02 and trailer 0xBC. A
		// SHA-1 over the body plus tags 92 and 9F32 must match the 20 bytes before the trailer. It
		// also checks the 4-byte issuer identifier against the PAN, the expiry in bytes 6-7 and
		// algorithm byte 11, which must equal 1.
		if (data[0] != 0x6a)
			return false; // 头标志错误
		if (data[1] != 0x02)
			return false; // 证书格式错误
		if (data[data.length - 1] != (byte) 0xbc)
			return false; // // 尾标志错误

		fkhCertLen = Util.UnB(data[13]);
		int FKHPubKeyExpLen = Util.UnB(data[14]);
		byte[] sha1tmp = new byte[512];
		// 将发卡行证书格式(2字节) + 发卡行标识(4字节) + 发卡行证书到期日->字符串yyMMdd(3字节) +
		// 证书序列码(3字节) + 发卡行公钥算法标识(1字节) + 发卡行公钥长度(1字节)+发卡行指数长度(1字节)+
		//
		// 发卡行公钥模值(var)+发卡行公钥余项(var)+发卡行公钥指数(var)
		// 拷贝到shatmp中
		int size = data.length - 1 - 21;
		System.arraycopy(data, 1, sha1tmp, 0, size);

		// 查找并添加发卡行公钥余项
		byte fkhKeyRemainder[] = tlvICCardDataMap.get("92");
		// A missing remainder counts as empty, so the hash then covers only the certificate body
		// and the exponent.
		if (fkhKeyRemainder == null) fkhKeyRemainder = new byte[0];
		if (fkhKeyRemainder != null) { // 如果19字节中没有发卡行公钥余项，则此域可能不存在
			System.arraycopy(fkhKeyRemainder, 0, sha1tmp, size, fkhKeyRemainder.length);
			size += fkhKeyRemainder.length;

			// 查找并添加发卡行公钥指数
			byte fkhKeyExpBuf[] = tlvICCardDataMap.get("9F32");
			if (fkhKeyExpBuf == null)
				return false;
			System.arraycopy(fkhKeyExpBuf, 0, sha1tmp, size, fkhKeyExpBuf.length);
			size += fkhKeyExpBuf.length;

			byte[] sha1 = DESede.SHA1(sha1tmp, 0, size);
			if (compareMem(sha1, data, data.length - 21,20) == false) {
				HXPos.logcat("比较sha值失败");
				return false;
			}

			// 主账号比较
			byte[] mainAcc = tlvICCardDataMap.get("5A");
			if (compareAcc(mainAcc, data, 2, 4) == false) {
				HXPos.logcat("比较发卡行帐号失败");
				return false;
			}
			// 有效期比较
			int mon = Integer.parseInt(Util.BinToHex(data, 6, 1));
			int year = Integer.parseInt(Util.BinToHex(data, 7, 1));
			int nowDate = Util.GetYear() * 100 + Util.GetMonth();
			if ((year * 100 + mon) < nowDate) {
				HXPos.logcat("证书过期");
				return false;
			}
			// Byte 11 holds the public key algorithm indicator.
			int signAlg = data[11];
			if (signAlg != 1) {
				HXPos.logcat("签名算法错误");
				return false;
			}
			return true;

		}
		return false;
	}

	/**
	 * Turns three BCD bytes into a decimal YYMMDD number; for example, 0x25 0x12 0x31 gives
	 * 251231. Null gives 0, so a missing effective date never counts as in the future, while a
	 * missing expiry date always counts as expired.
	 */
	private int byte3ToIntYYMMDD(byte data[]) {
		int ret = 0;
		if (data != null) {
			int y = Integer.parseInt(Util.BinToHex(data, 0, 1));
			int m = Integer.parseInt(Util.BinToHex(data, 1, 1));
			int d = Integer.parseInt(Util.BinToHex(data, 2, 1));
			ret = y * 10000 + m * 100 + d;
		}
		return ret;
	}

	// 脱机数据认证 //////////////////////////////////////////////
	private int DDA() {
		// Returns 0 on success and -1 on any failure, setting the matching TVR and TSI bits. The
		// steps are: find the root key by AID (4F) and index (8F), recover and check the issuer
		// certificate (90), rebuild the issuer key, recover and check the IC certificate (9F46),
		// rebuild the IC key, then verify InternalAuth with exponent 9F47.
		final Cert cert;
		byte[] CardISSPubKey;
		int CardISSPubKeyLen;
		int ICPubKeyLen;
		byte[] ICPUBKey;

		byte bEnfkhCert[] = tlvICCardDataMap.get("90");
		if (bEnfkhCert == null) {
			TVRSet(TVRBit.OFFLINE_DDA_AUTH_FAILED);
			TVRSet(TVRBit.CARD_DATA_MISS);
			TSISet(TSIBit.OFFLINE_AUTH_EXECUTED);
			HXPos.logcat("缺少发卡行公钥证书");
			return -1;
		}
		byte tagCaPubKeyIndex[] = tlvICCardDataMap.get("8F");
		if (tagCaPubKeyIndex == null) {
			TVRSet(TVRBit.CARD_DATA_MISS);
			HXPos.logcat("DDA 8F数据缺失");
			return -1;
		}

		// 4F->RID 应用标识
		byte tAID[] = tlvICCardDataMap.get("4F");
		if (tAID == null) {
			TVRSet(TVRBit.CARD_DATA_MISS);
			HXPos.logcat("DDA 4F数据缺失");
			return -1;
		}
		// 这个方法万一找不到证书需要返回空
		cert = PBOC_DownPara.getObj().getCert(tAID, tagCaPubKeyIndex);
		if (cert == null) {
			TSISet(TSIBit.OFFLINE_AUTH_EXECUTED);
			HXPos.logcat("没有找到根证书");
			return -1;
		}

		if (SHOWLOG)HXPos.logcat("fkh cert:" + Util.BinToHex(bEnfkhCert, 0, bEnfkhCert.length));
		// The RSA step needs an input exactly as long as the root modulus.
		if (bEnfkhCert.length != cert.modLen) {

			TVRSet(TVRBit.OFFLINE_DDA_AUTH_FAILED);
			TSISet(TSIBit.OFFLINE_AUTH_EXECUTED);
			HXPos.logcat("发卡行公钥证书长度和根证书不一致");
			return -1;
		} else {
			// 第一步RSA公式解密 回传的公钥证书=EncPkCs
			byte[] fkhCert = new BigInteger(Util.BinToHex(bEnfkhCert, 0, bEnfkhCert.length), 16).pow(cert.zs)
					.mod(cert.mod).toByteArray();

			// fkhCert is the encrypted certificate raised to cert.zs and reduced by the modulus.
			// checkFKHCert requires a leading 0x6A, which is non-zero with its high bit clear. So
			// a valid result keeps its full length without a sign byte, and the fixed offsets stay
			// aligned.
			if (SHOWLOG)HXPos.logcat("发卡行证书解密:" + Util.BinToHex(fkhCert, 0, fkhCert.length));
			if (checkFKHCert(fkhCert) == false) {

				TVRSet(TVRBit.OFFLINE_DDA_AUTH_FAILED);
				TSISet(TSIBit.OFFLINE_AUTH_EXECUTED);
				HXPos.logcat("发卡行公钥校验错误");
				return -1;
			}

			// 第三部 从发卡行证书中的发卡行公钥余数和从IC卡中获得的公钥余数来还原公钥模
			int BankCertLen = Util.UnB(fkhCert[13]);
			// The issuer key starts at offset 15. If it is longer than modLen - 36, the tail comes
			// from tag 92. For example, a 176-byte key with a 36-byte remainder takes 140 bytes
			// from the certificate and 36 from tag 92.
			byte[] bankPubKeyBytes = new byte[BankCertLen];
			if (fkhCertLen > cert.modLen - 36) {
				byte[] remainderData = tlvICCardDataMap.get("92");
				if (remainderData == null) {
					TVRSet(TVRBit.OFFLINE_DDA_AUTH_FAILED);
					TVRSet(TVRBit.CARD_DATA_MISS);
					TSISet(TSIBit.OFFLINE_AUTH_EXECUTED);
					HXPos.logcat("缺少发卡行公钥与余项");
					return -1;
				}
				System.arraycopy(fkhCert, 15, bankPubKeyBytes, 0, BankCertLen - remainderData.length);
				System.arraycopy(remainderData, 0, bankPubKeyBytes, BankCertLen - remainderData.length,
						remainderData.length);
			} else {
				System.arraycopy(fkhCert, 15, bankPubKeyBytes, 0, BankCertLen);
			}

			if (SHOWLOG)HXPos.logcat("发卡行证书:" + Util.BinToHex(bankPubKeyBytes, 0, bankPubKeyBytes.length));
			// Rebuilding through BigInteger can prepend a zero byte when the top bit is set. That
			// keeps the modulus positive when it is used below.
			CardISSPubKeyLen = BankCertLen;
			CardISSPubKey = new BigInteger(Util.BinToHex(bankPubKeyBytes, 0, bankPubKeyBytes.length), 16).toByteArray();

		}

		// The IC key certificate (9F46) must be exactly as long as the issuer key, since it is
		// recovered with that key.
		byte expBuf[] = tlvICCardDataMap.get("9F46");
		if (expBuf == null || expBuf.length != CardISSPubKeyLen) {
			HXPos.logcat("IC卡公钥长度错误");
			TVRSet(TVRBit.CARD_DATA_MISS);
			TVRSet(TVRBit.OFFLINE_DDA_AUTH_FAILED);
			TSISet(TSIBit.OFFLINE_AUTH_EXECUTED);
			return -1;
		}
		byte ptmp[] = tlvICCardDataMap.get("9F32");
		if (ptmp == null) {
			HXPos.logcat("发卡行公钥指数错误");
			TVRSet(TVRBit.CARD_DATA_MISS);
			TVRSet(TVRBit.OFFLINE_DDA_AUTH_FAILED);
			TSISet(TSIBit.OFFLINE_AUTH_EXECUTED);
			return -1;
		}

		// When tag 9F4A is present, it must be the single byte 0x82. That is the only tag
		// checkIcCert appends to the static data.
		ptmp = tlvICCardDataMap.get("9F4A");
		if (ptmp != null) {
			if (ptmp.length != 1 || ptmp[0] != (byte) 0x82) {
				HXPos.logcat("9F4A内容不是82错误");
				TVRSet(TVRBit.CARD_DATA_MISS);
				TVRSet(TVRBit.OFFLINE_DDA_AUTH_FAILED);
				TSISet(TSIBit.OFFLINE_AUTH_EXECUTED);
				return -1;
			}
		}

		byte[] bEnIcKeyCert = expBuf;
		if (SHOWLOG)HXPos.logcat("ic cert:" + Util.BinToHex(bEnIcKeyCert, 0, bEnIcKeyCert.length));
		// Recovers the IC certificate with exponent 9F32 (read as unsigned) and the issuer
		// modulus.
		BigInteger tmp = new BigInteger(Util.BinToHex(bEnIcKeyCert, 0, bEnIcKeyCert.length), 16);
		tmp = tmp.modPow(new BigInteger(1, tlvICCardDataMap.get("9F32")), new BigInteger(CardISSPubKey));
		tmp = tmp.mod(new BigInteger(CardISSPubKey));
		byte[] icBuf = tmp.toByteArray();

		if (checkIcCert(icBuf) == false) {
			TVRSet(TVRBit.CARD_DATA_MISS);
			TVRSet(TVRBit.OFFLINE_DDA_AUTH_FAILED);
			TSISet(TSIBit.OFFLINE_AUTH_EXECUTED);
			HXPos.logcat("IC卡公钥校验错误");
			return -1;
		}
		if (SHOWLOG)HXPos.logcat("解密后ic卡证书:" + Util.BinToHex(icBuf, 0, icBuf.length));

		// The IC key starts at offset 21. If it is longer than fkhCertLen - 42, the certificate
		// supplies icBuf.length - 42 bytes and the 9F48 remainder fills the rest. For example, a
		// 176-byte issuer key and a 176-byte IC key take 134 bytes from the certificate and 42
		// from the remainder.
		byte[] ICPubKeyBytes = new byte[icCertLen];
		byte tmp1[];
		if (icCertLen > fkhCertLen - 42) {
			System.arraycopy(icBuf, 21, ICPubKeyBytes, 0, icBuf.length - 42);
			int ptr = icBuf.length - 42;
			tmp1 = tlvICCardDataMap.get("9F48");
			if (SHOWLOG && tmp1 != null)HXPos.logcat("9F48:" + Util.BinToHex(tmp1, 0, tmp1.length));
			if (tmp1 != null) {
				System.arraycopy(tmp1, 0, ICPubKeyBytes, ptr, tmp1.length);
			}
		} else {
			System.arraycopy(icBuf, 21, ICPubKeyBytes, 0, icCertLen);
		}
		ICPUBKey = new BigInteger(Util.BinToHex(ICPubKeyBytes, 0, ICPubKeyBytes.length), 16).toByteArray();
		ICPubKeyLen = ICPubKeyBytes.length;

		if (SHOWLOG){
			HXPos.logcat("IC卡公钥校验OK,长度=" + ICPubKeyLen);
			HXPos.logcat("IC卡公钥=" + Util.BinToHex(ICPubKeyBytes, 0, ICPubKeyBytes.length));
		}
		
		// RSA with the IC key only works on input of the same length, so a length mismatch fails
		// authentication.
		if (ICPubKeyLen != InternalAuth.length) {
			TVRSet(TVRBit.CARD_DATA_MISS);
			TVRSet(TVRBit.OFFLINE_DDA_AUTH_FAILED);
			TSISet(TSIBit.OFFLINE_AUTH_EXECUTED);
			HXPos.logcat("IC卡密钥长度不等于内部认证数据长度");
			return -1;
		}
		tmp1 = tlvICCardDataMap.get("9F47");
		if (tmp1 != null) {
			// Recovers the signed dynamic data with exponent 9F47 and the IC modulus, then hashes
			// it against the card's 9F37.
			tmp1 =new BigInteger(Util.BinToHex(InternalAuth, 0, InternalAuth.length), 16)
					.modPow(new BigInteger(1, tmp1), new BigInteger(ICPUBKey))
					.toByteArray();

			if (SHOWLOG)HXPos.logcat("内部认证数据解密="+ Util.BinToHex(tmp1, 0, tmp1.length));
			if (checkInternalAuthResult(tmp1) == false) {
				TVRSet(TVRBit.CARD_DATA_MISS);
				TVRSet(TVRBit.OFFLINE_DDA_AUTH_FAILED);
				TSISet(TSIBit.OFFLINE_AUTH_EXECUTED);
				HXPos.logcat("内部认证校验错误");
				return -1;
			}
		} else {
			TVRSet(TVRBit.CARD_DATA_MISS);
			TVRSet(TVRBit.OFFLINE_DDA_AUTH_FAILED);
			TSISet(TSIBit.OFFLINE_AUTH_EXECUTED);
			HXPos.logcat("IC卡公钥指数错误");
			return -1;
		}
		return 0;
	}

	// 处理限制 //////////////////////////////////////////////
	int ProcLimitCheck() {

		// Returns -1 only when tag 4F or 9F07 is missing. Version mismatch, disallowed service and
		// date problems only set TVR bits and still return 0.
		if (SHOWLOG)HXPos.logcat("===================处理限制开始========================");
		byte[] tag = tlvICCardDataMap.get("4F");
		if (tag == null) {
			HXPos.logcat("4F数据缺失");
			return -1;
		}

		TermVer = PBOC_DownPara.getObj().getAIDTLV(tag, "9F08");
		if (TermVer == null) {
			HXPos.logcat("终端缺少9F08终端版本参数");
		}
		byte[] icver = tlvICCardDataMap.get("9F08");
		if (icver == null) {
			HXPos.logcat("ic卡版本号数据缺失");
		}

		// Compares the first two bytes of the card and terminal versions; the card value must be
		// exactly two bytes long.
		if (icver != null && TermVer != null && compareMem(icver,TermVer,0,2) == false) {
			HXPos.logcat("ic卡版本号数据和终端不一致缺失");
			TVRSet(TVRBit.VER_NOT_MATCH); // 应用版本号不匹配
		}

		// Bit masks in the first byte of the application usage control (9F07).
		final int CARD_APP_SERVICE_ATM_CODE = 0x02;// 自动取款机现金
		final int CARD_APP_SERVICE_NONATM_CODE = 0x01;// 非自动取款机现金

		byte[] AUC = tlvICCardDataMap.get("9F07");
		if (AUC == null)
        {
			HXPos.logcat("应用用途控制参数缺失");
			return -1;
        }

		tag = tlvICCardDataMap.get("5F28"); // 发卡行国家代码
        if (tag != null && AUC!=null)
        {
            // If 5F28 equals the terminal code, the transaction is domestic and needs AUC bit
            // 0x08. Otherwise it needs bit 0x04.
            if (!compareMem(tag,TermNatioinCode,0,2))
            {
                if ((AUC[0] & 0x04) == 0)
                {
                	HXPos.logcat("不允许国际交易");
                    TVRSet(TVRBit.CARD_NOT_ALLOWED_SERVICE);
                }
            }
            else
            {
            	// 是国内交易
            	if ((AUC[0] & 0x08) == 0)
                {
                	HXPos.logcat("不允许国内交易");
					TVRSet(TVRBit.CARD_NOT_ALLOWED_SERVICE);
                }
            }
        }

		if (!isATM)
		{
			if ((AUC[0] & CARD_APP_SERVICE_NONATM_CODE) == 0)
			{
				HXPos.logcat("卡片不支持请求服务");
				TVRSet(TVRBit.CARD_NOT_ALLOWED_SERVICE);
			}
		}
		else
		{
			if ((AUC[0] & CARD_APP_SERVICE_ATM_CODE) == 0)
			{
				HXPos.logcat("卡片不支持请求服务");
				TVRSet(TVRBit.CARD_NOT_ALLOWED_SERVICE);
			}
		}
		// Dates are compared as YYMMDD numbers; for example, an expiry of 251231 below a current
		// date of 260101 sets APP_OUTOFDATE.
		int start = byte3ToIntYYMMDD(tlvICCardDataMap.get("5F25")); // 应用生效日期
		int end = byte3ToIntYYMMDD(tlvICCardDataMap.get("5F24")); // 应用失效日期
		int now = Util.GetIntYYMMDD(); // 终端日期

		if (start > now)
		{
			HXPos.logcat("应用尚未生效");
			TVRSet(TVRBit.APP_NOT_OPENED);
		}

		if (end < now)
		{
			HXPos.logcat("应用已失效");
			TVRSet(TVRBit.APP_OUTOFDATE);
		}

		return 0;
	}

	// 终端风险管理 //////////////////////////////////////////////
	int TermRiskManage() {
		// A 9F13 of 00 00 flags a new card. The floor limit 9F1B (from the AID parameters) and the
		// amount 9F02 are compared, and the method returns -1 only when a tag is missing.
		if (SHOWLOG)System.out.println("========================终端风险管理=======================");
		byte t9f13[] = tlvICCardDataMap.get("9F13");
		if (t9f13 != null) {
			if (t9f13.length == 2 && t9f13[0] == 0 && t9f13[1] == 0) {
				TVRSet(TVRBit.NEW_CARD);
			}
		}
		byte[] aid = tlvICCardDataMap.get("4F");
		if (aid == null) {
			HXPos.logcat("TermRiskManage 4F数据缺失");
			TVRSet(TVRBit.CARD_DATA_MISS);
			return -1;
		}

		byte t9f1b[] = PBOC_DownPara.getObj().getAIDTLV(aid, "9F1B");

		if (t9f1b == null) {
			HXPos.logcat("TermRiskManage 9f1b数据缺失");
			TVRSet(TVRBit.CARD_DATA_MISS);
			return -1;
		}

		// The hex digits are read as a decimal number. For example, bytes 00 00 27 10 give
		// "00002710", which is 2710, so the amount is parsed the same way before comparing.
		int floorlimit = Integer.parseInt(Util.BinToHex(t9f1b, 0, t9f1b.length));
		byte t9f02[] = tlvICCardDataMap.get("9F02");

		if (t9f02 == null) {
			HXPos.logcat("TermRiskManage 9f02数据缺失");
			TVRSet(TVRBit.CARD_DATA_MISS);
			return -1;
		}

		int money = Integer.parseInt(Util.BinToHex(t9f02, 0, t9f02.length));
		if (money > floorlimit) {
			TVRSet(TVRBit.TRADE_LARGER_THAN_LOW_QUTA);
		}
		return 0;
	}

	// 终端行为分析 //////////////////////////////////////////////
	int TermBehaviorAnalysis() {
		// Builds and sends the first Generate AC. P1 is ARQC unless the TVR shares a bit with the
		// issuer (9F0E) or terminal (DF11) denial codes, in which case it is AAC. The data field
		// is filled from the list in tag 8C. It returns -1, sending nothing, if 8C, 4F or any
		// listed tag is missing.
		if (SHOWLOG)System.out.println("========================终端行为分析管理=======================");
		byte[] cdol = tlvICCardDataMap.get("8C");
		if (cdol == null) {
			HXPos.logcat("TermBehaviorAnalysis 8C数据缺失");
			return -1;
		}

		byte[] tag = new byte[3];
		int taglen;
		int index;
		int datalen;
		byte[] data;

		// Bytes 0-3 hold the command header and byte 4 its length, so the data starts at offset 5.
		// The buffer caps the command at 256 bytes.
		byte cdolDataBuf[] = new byte[256];
		int cdolDataBufLen = 5;

		int totaldatalen = 0;

		// 4F->RID 应用标识
		byte[] aid = tlvICCardDataMap.get("4F");
		if (aid == null) {
			HXPos.logcat("TermBehaviorAnalysis 4F数据缺失");
			return -1;
		}

		HXPos.logcat("gen ac cdol=" + Util.B2Hex(cdol));
		System.arraycopy(Util.HexToBin("80AE8000"), 0, cdolDataBuf, 0, 4);
		// 对比IAC-NO和TAC-NO
		int i = 0;
		int ires1 = 0;
		int ires2 = 0;
		// A missing 9F0E or DF11 becomes five zero bytes, which can never match, so a missing code
		// never forces a decline.
		byte iac_no[] = tlvICCardDataMap.get("9F0E");
		if (iac_no == null) {
			HXPos.logcat("TermBehaviorAnalysis 9F0E数据缺失,取默认");
			iac_no = new byte[5];
		}

		byte tac_no[] = PBOC_DownPara.getObj().getAIDTLV(aid, "DF11");
		if (tac_no == null) {

			HXPos.logcat("TermBehaviorAnalysis DF11数据缺失,取默认");
			tac_no = new byte[5];
		}

		byte[] res1 = new byte[5];
		byte[] res2 = new byte[5];
		HXPos.dlog("PBOC", String.format("IAC_NO:%s", Util.B2Hex(iac_no)));
		HXPos.dlog("PBOC", String.format("TAC_NO:%s", Util.B2Hex(tac_no)));
		HXPos.dlog("PBOC", String.format("IVR:%s", Util.B2Hex(TVR)));

		for (i = 0; i< 5; i++)
		{
			res1[i] = (byte) (TVR[i] & iac_no[i]);
			ires1|=res1[i];

			res2[i] = (byte) (TVR[i] & tac_no[i]);
			ires2|=res2[i];
		}
		// For example, TVR byte 0 = 0x08 with an IAC byte 0 of 0x08 gives a non-zero result and an
		// AAC. A TVR of all zeros always gives an ARQC.
		if (ires1 == 0 && ires2 == 0) {
			cdolDataBuf[2] = GEN_AC_ARQC;
			HXPos.logcat("联机申请");
		} else {
			HXPos.logcat("脱机拒绝");
			RCode = "Z1";
			cdolDataBuf[2] = GEN_AC_AAC;
		}
		
		// The map stores the TVR array itself, so bits set later also appear under tag 95.
		tlvICCardDataMap.put("95", TVR);

		index = 0;
		// A first byte with all low five bits set starts a two-byte tag; otherwise the tag is one
		// byte. A length byte follows. For example, 9F 02 06 asks for 6 bytes of "9F02", and 95 05
		// for 5 bytes of "95".
		while (index < cdol.length) {
			// 提取cdol中tag和tag对应的长度
			if ((cdol[index] & 0x1f) == 0x1f) {
				taglen = 2;
			} else {
				taglen = 1;
			}
			System.arraycopy(cdol, index, tag, 0, taglen);
			index += taglen;
			datalen = Util.UnB(cdol[index]);
			index++;

			// 到数据库中去找对应的数据
			data = tlvICCardDataMap.get(Util.BinToHex(tag, 0, taglen));

			// Each listed value must exist and have exactly the listed length, or no command is
			// sent.
			if (data == null || data.length != datalen) {
				HXPos.logcat("缺少cdol数据" + Util.BinToHex(tag, 0, taglen) + "或长度错误");
				return -1;
			}
			HXPos.logcat("gen ac data=" + Util.B2Hex(data));
			System.arraycopy(data, 0, cdolDataBuf, cdolDataBufLen, data.length);
			cdolDataBufLen += data.length;
			totaldatalen += datalen;
		}
		// Byte 4 is the data length; for example, entries of 6, 6 and 5 bytes give 17.
		cdolDataBuf[4] = (byte) totaldatalen;
		HXPos.getObj().SendGenerateAC(cdolDataBuf, cdolDataBufLen);
		HXPos.logcat("Gen AC1:" + Util.BinToHex(cdolDataBuf, 0, cdolDataBufLen));

		return 0;
	}

	/**
	 * Has no behavior beyond returning 0.
	 */
	public int OnLineProc() {
		return 0;
	}

	// 打印卡片验证结果(CVR)各位的含义
	private void explainCVR(byte data[]) {
		// Expects four bytes with a leading 0x03, and logs the meaning of each bit. Bits 7-6 of
		// byte 1 give the second AC type and bits 5-4 the first; for example, 0xA0 decodes as 10
		// and 10, meaning no second AC was requested and the first AC returned an ARQC.
		if (data[0] != 0x03 || data.length != 4) {
			HXPos.logcat("cvr格式错误");
			return;
		}

		// BYTE 1:
		int res = ((data[1] >> 6) & (0x03));
		if (res == 0) {
			HXPos.logcat("第 2 个 GENERATE AC 返回 AAC ");
		} else if (res == 1) {
			HXPos.logcat("第 2 个 GENERATE AC 返回 TC ");
		} else if (res == 2) {
			HXPos.logcat("不请求第 2 个 GENERATE AC");
		} else {
			HXPos.logcat("RFU");
		}

		res = ((data[1] >> 4) & (0x03));
		if (res == 0) {
			HXPos.logcat("第 1 个 GENERATE AC 返回 AAC");
		} else if (res == 1) {
			HXPos.logcat("第 1 个 GENERATE AC 返回 TC ");
		} else if (res == 2) {
			HXPos.logcat("第 1 个 GENERATE AC 返回 ARQC ");
		} else {
			HXPos.logcat("错误,不能返回11");
		}
		if ((data[1] & 0x08) == 0x08)
			HXPos.logcat("发卡行认证执行但失败 ");
		if ((data[1] & 0x04) == 0x04)
			HXPos.logcat("脱机 PIN 执行 ");

		if ((data[1] & 0x02) == 0x02)
			HXPos.logcat("脱机 PIN 认证失败 ");
		if ((data[1] & 0x01) == 0x01)
			HXPos.logcat("不能联机 ");

		// BYTE 2:
		if ((data[2] & 0x80) == 0x80)
			HXPos.logcat("上次联机交易没有完成  ");
		if ((data[2] & 0x40) == 0x40)
			HXPos.logcat("PIN 锁定 ");
		if ((data[2] & 0x20) == 0x20)
			HXPos.logcat("超过频率检查 ");
		if ((data[2] & 0x10) == 0x10)
			HXPos.logcat("新卡 ");
		if ((data[2] & 0x08) == 0x08)
			HXPos.logcat("上次联机交易发卡行认证失败 ");
		if ((data[2] & 0x04) == 0x04)
			HXPos.logcat("联机授权后，发卡行认证没有执行 ");
		if ((data[2] & 0x02) == 0x02)
			HXPos.logcat("由于 PIN 锁卡片锁定应用 ");
		if ((data[2] & 0x01) == 0x01)
			HXPos.logcat("上次交易 SDA 失败交易拒绝  ");

		// BYTE 3
		if ((data[3] & 0x08) == 0x08)
			HXPos.logcat("上次交易发卡行脚本处理失败指针 ");
		if ((data[3] & 0x04) == 0x04)
			HXPos.logcat("上次交易 DDA 失败交易拒绝 ");
		if ((data[3] & 0x02) == 0x02)
			HXPos.logcat("DDA 执行 ");
		if ((data[3] & 0x01) == 0x01)
			HXPos.logcat("RFU");

	}

	public void AddGenACReturnData(byte data[]) {

		// The cryptogram information byte (data[2]) is stored as 9F27 for any answer. Counter,
		// cryptogram and issuer data are parsed only for an ARQC.
		TSISet(TSIBit.CARD_RISK_CHECK_EXECUTED);
		byte cid[] = { data[2] };
		tlvICCardDataMap.put("9F27", cid);
		if (data[2] == GEN_AC_ARQC) {
			int ptr = 3;

			// ATC is at bytes 3-4 and the cryptogram at 5-12. The issuer data fills the rest from
			// byte 13; for example, a 40-byte answer leaves 27 bytes.
			System.arraycopy(data, ptr, PBOC.GenAcRetData.atc, 0, 2); // 应用交易计数器（ATC）
			HXPos.logcat("应用交易计数器(ATC):" + Util.BinToHex(PBOC.GenAcRetData.atc, 0, 2));
			ptr += 2;

			System.arraycopy(data, ptr, PBOC.GenAcRetData.appEncData, 0,
					8); // 第1个应用密文（AC）
			HXPos.logcat("应用密文(AC):" + Util.BinToHex(PBOC.GenAcRetData.appEncData, 0, 8));
			ptr += 8;
			// 9F26 refers to the shared static array, so the next ARQC overwrites this value in
			// place.
			tlvICCardDataMap.put("9F26", PBOC.GenAcRetData.appEncData);

			int low = data.length - 13;
			PBOC.GenAcRetData.fkBankData = new byte[low];
			System.arraycopy(data, ptr, PBOC.GenAcRetData.fkBankData, 0, low);
			HXPos.logcat("发卡行应用数据:" + Util.BinToHex(PBOC.GenAcRetData.fkBankData, 0, low));
			tlvICCardDataMap.put("9F10", PBOC.GenAcRetData.fkBankData);
			// The CVR is bytes 3..6 of the issuer data, which therefore must hold at least seven
			// bytes.
			System.arraycopy(PBOC.GenAcRetData.fkBankData, 3, PBOC.GenAcRetData.cvr, 0, 4); // 卡片验证结果
			HXPos.logcat("卡片验证结果:" + Util.BinToHex(PBOC.GenAcRetData.cvr, 0, 4));
					if (SHOWLOG) explainCVR(GenAcRetData.cvr);
		}
	}

	/** 用来收集55域中的数据 */
	public byte[] makePBOC8583Field55() {
		// Builds field 55 as a run of tag, length and value entries. Each tag is looked up in the
		// card map first and then in the AID parameters. A missing required tag returns null,
		// while a missing optional tag is skipped.
		String needTag[] = { "9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C", "9F02", "5F2A",
				"82", "9F1A", "9F03", "9F33"/* 终端能力 */ }; // 必需的
		String optionTag[] = { "9F34","9F35","9F1E","9F09" ,"9F41", "9F63"}; // 可选的

		int j;
		int i;
		int ptr = 0;
		byte[] tagDataBuf = new byte[1024];
		String tmp;
		int len;
		byte[] tmpData;

		byte[] aid = tlvICCardDataMap.get("4F");
		if (aid == null) {
			HXPos.logcat("没有卡片的aid数据");
			return null;
		}

		for (j = 0; j < 2; j++) {
			String ptr2[];
			if (j == 0)
				ptr2 = needTag;
			else
				ptr2 = optionTag;
			int cnt = ptr2.length;

			for (i = 0; i < cnt; i++) {
				tmp = ptr2[i];
				tmpData = tlvICCardDataMap.get(tmp);

				// The parameter lookup applies to both lists, so an optional tag may come from the
				// terminal's AID settings.
				if (tmpData == null) {
					tmpData = PBOC_DownPara.getObj().getAIDTLV(aid, tmp);
					if (tmpData == null && j == 0) {
						HXPos.logcat("没有找到" + tmp + "数据");
						return null;
					}
				}

				if (tmpData != null) {
					// The tag's byte count is half its hex length; for example, "9F26" writes 2
					// bytes.
					System.arraycopy(Util.HexToBin(tmp), 0, tagDataBuf, ptr, tmp.length() / 2);
					ptr += tmp.length() / 2;

					len = tmpData.length;

					// Lengths up to 127 take one byte, and 128..255 are written as 0x81 followed
					// by the length. The whole field must fit 1024 bytes.
					if (len > 127) {
						tagDataBuf[ptr++] = (byte) 0x81;
					}
					tagDataBuf[ptr++] = (byte) len;

					System.arraycopy(tmpData, 0, tagDataBuf, ptr, tmpData.length);
					ptr += tmpData.length;

				}
			}
		}

		// The result is trimmed to exactly the bytes written.
		byte result[] = new byte[ptr];
		System.arraycopy(tagDataBuf, 0, result, 0, ptr);
		HXPos.logcat("filed55=" + Util.B2Hex(result));
		return result;

	}

	public byte[] makeExternalAuthCmd(Map<String, byte[]> tlvmap) {
		// Builds an External Authenticate command: header 00 82 00 00, then the length and value
		// of tag 91 from the given map (not the shared one). It returns null without tag 91.
		byte[] ftmp = tlvmap.get("91");
		if (ftmp == null) {
			return null;
		} else {
			byte[] result = new byte[5 + ftmp.length];
			result[0] = 0;
			result[1] = (byte) 0x82;
			result[2] = 0;
			result[3] = 0;
			result[4] = (byte) ftmp.length;
			System.arraycopy(ftmp, 0, result, 5, ftmp.length);
			return result;
		}
	}

	public void AddTermParam() {
		// Fixed terminal values, written after init and before the card records are parsed into
		// the same map.
		tlvICCardDataMap.put("9F35", Util.HexToBin("22"));
		tlvICCardDataMap.put("9F33", Util.HexToBin("e0e1c8"));
		tlvICCardDataMap.put("9F4E", "12345678901234567890".getBytes());
		tlvICCardDataMap.put("9F03", new byte[6]);
		tlvICCardDataMap.put("5F2A", TermNatioinCode);
		tlvICCardDataMap.put("9F1A", TermNatioinCode);
		tlvICCardDataMap.put("9F1E", "77324007".getBytes());
	}

	public void AddTermRunTimePara() {

		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		// Date and time are formatted as digits and packed two per byte; for example, "251231"
		// becomes 25 12 31.
		tlvICCardDataMap.put("9A", Util.HexToBin(sdf.format(now)));
		sdf = new SimpleDateFormat("HHmmss");
		tlvICCardDataMap.put("9F21", Util.HexToBin(sdf.format(now)));
		tlvICCardDataMap.put("9F34", Util.HexToBin("020300"));
	}

	public void test()
	{
		// Feeds two sample packets, the first marked as the start of a set. The short
		// internal-auth message that follows runs the whole flow.
		AddICData(Util.HexToBin("00190101F900476F458408A000000333010101A539500A50424F432044454249548701019F38099F7A019F02065F2A025F2D027A689F1101019F120A50424F43204445424954BF0C059F4D020B0A004E704C5713622908328425428512D211122003601248130F9F1F3499622908328425428512D1561569999999991001005123456110101021111D00000000000D00000000000D0123456036012481300010700E9F610220209F6201005F20022020104D704B5A096229083284254285125F3401018E0C000000000000000002031F009F0D05D8609CA8009F0E0500100000009F0F05D8689CF8005F24032111295F280201569F0702FF005F250313112900B77081B49F4681B0F9712D6305804F2649F15C83A6F734CA9A4E5753878FCD89F32D79C23D6064D30C3C872CC9942E46F02F5C67858D4D9F894AB8FABBDF0A1E16FD1D42F86CCCEACE734D15BC23B2FBB9E615067F58BC98CD39F678D3C8CC8F923DA5FEF8032EE466052844510A97E21582EA8EC461A5732B2718EB8038A37F1484A5FD7B06157642BDB397DE2ED041B1C4360EDFDB9332C8040A44384EB845EE07E298EA228B5AA8FE4DB0AFC548D1B2800652D9DCCC54001D701B9F4701039F480AFF85DF5011A3814206939F49039F37049F4A018200B67081B39381B093EFC16746361921569FEF81D4804F91D2D28B85F8C128BAE145226F60BF6F"));
		AddICData(Util.HexToBin("00190000160206000000000001828550C6B5FCCFB9C111A2C288EB21B556C388C166710266B02B69A40277512DB57F24FF39A0DC874AB1155AFE9B4FC7EAEED2B01ECC3EDDE2D88F748E2B5501D79F704B76767FB6934AF4C4DE8B25A41085E9D148779F96E21B4A59206A5F12D37492F205AABE0F4BDB88E967656F930223FA0476C211B8E9F3D9B312A602821A36B31BB7891359C800B67081B39081B0809AD13A7E0C86E8328625035EE4EDAA76659B4C6F2A8545F19D18A13851CD4158E3E490220955AF32D4F0EB14D3B49951EBCEF083460AD0DBDA11739E2CF910E1616BA6C07BB0582B5B0C95D49CF0A292D234D8CD013448EC92234BB2C2D2B4BEB72D90D4590E5986D2E63527B884D241D7C64A4E2E24EDEF4909DD85AE865D4BC3AAF7806CA5A6FAF41DB8B667E66341D34F2BF65B506E7B170FBAC32C4AB75E2F5F06B808FE3C194DA616C5FE5352004270409F320103922480729CBEF1DE177C337DD4806BCE5AFA317AFC1F60B59813EF3981D805612CD91310AF1D8F01039F631003090000333530310000000000000000004E704C8C1B9F02069F03069F1A0295055F2A029A039C019F37049F21039F4E148D1A8A029F02069F03069F1A0295055F2A029A039C019F37049F21039F420201569F4401025F300202209F08020020000A70089F1401009F23010000249C01224F08A0000003330101019F"));

		AddInternalAuthData(Util.HexToBin("0000020001"));

	}

	/**
	 * 下发2次申请的数据
	 * 
	 * @param mode
	 *            0x00=TC,0x80=arqc
	 */
	public byte[] makeGenAC2(byte mode) {

		// Builds the second Generate AC: header 80 AE, P1 = mode, P2 = 00, a length byte, then the
		// data listed in tag 8D. For example, mode 0x40 gives 80 AE 40 00. It returns null when
		// makeCDOLData does.
		byte data[] = makeCDOLData("8D");
		if (data == null) {
			HXPos.logcat( "make gen ac2 error");
			return null;
		}
		byte result[] = new byte[5 + data.length];
		System.arraycopy(Util.HexToBin("80AE8000"), 0, result, 0, 4);
		result[2] = mode;
		result[4] = (byte) data.length;
		System.arraycopy(data, 0, result, 5, data.length);
		return result;
	}

	public byte[] makeCDOLData(String cdol_s)
	{
		// Uses the same tag and length parsing as TermBehaviorAnalysis but returns only the
		// concatenated values. It returns null when the list or any listed value is missing or has
		// the wrong length, and the data is capped at 256 bytes.
		byte[] cdol = tlvICCardDataMap.get(cdol_s);
		byte[] res = null;
		byte[] tag = new byte[3];
		int taglen;
		int index;
		int datalen;
		byte[] data;

		byte cdolDataBuf[] = new byte[256];
		int cdolDataBufLen = 0;

		if (cdol != null) {

			index = 0;
			while (index < cdol.length) {
				// 提取cdol中tag和tag对应的长度
				if ((cdol[index] & 0x1f) == 0x1f) {
					taglen = 2;
				} else {
					taglen = 1;
				}
				System.arraycopy(cdol, index, tag, 0, taglen);
				index += taglen;

				datalen = Util.UnB(cdol[index]);
				index++;

				data = tlvICCardDataMap.get(Util.BinToHex(tag, 0, taglen));
				if (data == null || data.length != datalen) {
					HXPos.logcat("缺少cdol数据" + Util.BinToHex(tag, 0, taglen) + "或长度错误");
					return null;
				}

				HXPos.logcat("gen ac " + Util.BinToHex(tag, 0, taglen)
						+ " data=" + Util.B2Hex(data));
				System.arraycopy(data, 0, cdolDataBuf, cdolDataBufLen,
						data.length);
				cdolDataBufLen += data.length;
			}
			res = new byte[cdolDataBufLen];
			System.arraycopy(cdolDataBuf, 0, res, 0, cdolDataBufLen);
			return res;
		}
		else {
			HXPos.logcat( "缺少风险管理数据对象列表数据1");
			return null;
		}
	}

}
