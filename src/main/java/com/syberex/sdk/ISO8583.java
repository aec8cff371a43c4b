/*
 * Builds and parses packets made of a 2-byte big-endian length, an 11-byte header taken from the
 * static hex head, a 2-byte message type, an 8-byte bitmap and a data area. To build, each field
 * is appended to the data buffer at dataPos while its bitmap bit is set, and GetBuf then lays
 * everything out. To read, CopyData loads a received buffer into the same members, and Parse walks
 * the bitmap, cutting the data area into fields using the lengths from getFieldLen.
 */
package com.syberex.sdk;

import java.util.Map;

/**
 * 
 *消息格式类，用于组包和解包
 */
public class ISO8583 {
	byte[] PakLen = new byte[2];
	/**
	 * Header as 22 hex digits, which the constructor turns into the 11 header bytes; setHead
	 * changes it only for objects built afterwards.
	 */
	private static String sendtpdu="6000000004603100311203";
	byte id;
	byte[] desAddr = new byte[2];
	byte[] srcAddr = new byte[2];
	byte appType;
	byte SoftVer1;
	byte termStatusAndProcRequire;
	byte[] SoftVer2 = new byte[3];
	
	byte[] msgType = new byte[2];
	byte[] bitMap = new byte[8];
	byte[] data;
	int[] BeiShu = { 100000, 10000, 1000, 100, 10, 1 };

	int dataPos = 0; // 数据区中的有效数据的位置
	public static boolean setHead(String head){
		if(head.length()!=22) return false;
		sendtpdu=head;
		return true;
	}
	public ISO8583() {
		// The 11 bytes are split in order: id, two destination bytes, two source bytes, appType,
		// SoftVer1, the status byte and three SoftVer2 bytes.
		byte[] bhead = Util.HexToBin(sendtpdu);
		id = bhead[0];
		desAddr[0]=bhead[1];
		desAddr[1]=bhead[2];
		
		srcAddr[0]=bhead[3];
		srcAddr[1]=bhead[4];
		
		appType=bhead[5];

		SoftVer1 = bhead[6];
		termStatusAndProcRequire = bhead[7];
		System.arraycopy(bhead, 8, SoftVer2, 0, 3);
		
		// Add methods write here at dataPos, so more than 512 bytes of fields raises
		// ArrayIndexOutOfBoundsException.
		data = new byte[512];
	}

	public byte[] GetBuf() {
		int pos = 0;
		// The 23 fixed bytes are 2 length, 11 header, 2 type and 8 bitmap. The length counts what
		// follows it: for example, dataPos 10 gives a 33-byte buffer and a PakLen of 0x00 0x1F
		// (31).
		byte[] buf = new byte[23 + dataPos];
		PakLen[0] = (byte)((buf.length-2) / 256);
		PakLen[1] = (byte)((buf.length-2) % 256);
		System.arraycopy(PakLen, 0, buf, pos, 2);
		pos += 2;
		buf[pos++] = id;
		System.arraycopy(desAddr, 0, buf, pos, 2);
		pos += 2;
		System.arraycopy(srcAddr, 0, buf, pos, 2);
		pos += 2;
		buf[pos++] = appType;
		
		buf[pos++] = SoftVer1;
		buf[pos++] = termStatusAndProcRequire;
		System.arraycopy(SoftVer2, 0, buf, pos,3);
		pos+=3;
		System.arraycopy(msgType, 0, buf, pos, 2);
		pos += 2;
		System.arraycopy(bitMap, 0, buf, pos, 8);
		pos += 8;
		System.arraycopy(data, 0, buf, pos, dataPos);
		pos += dataPos;
		return buf;
	}

	/**
	 *	从缓冲区拷贝8583报文数据
	 * @param buf
	 *            数据
	 * @param start
	 *            数据缓冲区偏移数
	 */
	public void CopyData(byte[] buf, int start) {
		int i = start;
		// At least the 23 fixed bytes must follow start; on rejection the object keeps its earlier
		// contents.
		if(start<0 || buf.length-start<23){
			HXPos.logcat("8583接收数据格式有误");
			return;
		}
		System.arraycopy(buf, i, PakLen, 0, 2);
		int paklen = Util.UnB(buf[i++]);
		paklen = paklen * 256 + Util.UnB(buf[i++]);
		// The length must cover the 21 bytes of header, type and bitmap; whatever remains is the
		// data area.
		if(paklen<21){
			HXPos.logcat("8583接收数据格式有误");
			return;
		}
		id = buf[i++];
		System.arraycopy(buf, i, desAddr, 0, 2);
		i += 2;
		System.arraycopy(buf, i, srcAddr, 0, 2);
		i += 2;
		appType= buf[i++];
		SoftVer1 = buf[i++];
		termStatusAndProcRequire = buf[i++];
		System.arraycopy(buf, i, SoftVer2, 0, 3);
		i+=3;
		
		System.arraycopy(buf, i, msgType, 0, 2);
		i += 2;
		System.arraycopy(buf, i, bitMap, 0, 8);
		i += 8;
		dataPos=paklen-21;
		data = new byte[dataPos];
		// On truncated input, data is left empty so that Parse rejects any present field.
		if(i+dataPos>buf.length){
			HXPos.logcat("8583接收数据格式有误");
			dataPos=0;
			data = new byte[0];
			return;
		}
		// Bytes past the declared length are ignored.
		System.arraycopy(buf, i, data, 0, dataPos);
	}

	/**
	 * 在数据区中加入BCD数据
	 * 
	 * @param data
	 *            BCD数据
	 */
	public void AddBCDData(byte[] data) {
		int datalen = data.length;
		byte ch;
		for (int i = 0; i < datalen; i++) {
			// A-F in either case map to 10-15; any other byte keeps only its low four bits, which
			// gives the value for '0'-'9'.
			if (data[i] >= 'A' && data[i] <= 'F')
				ch = (byte) (data[i] - 'A' + 10);
			else if(data[i] >= 'a' && data[i] <= 'f')
				ch=(byte)(data[i]-'a'+10);
			else
				ch = data[i];
			// Digits are packed two per byte, high nibble first, and an even index overwrites the
			// whole byte: "1234" gives 0x12 0x34, and "123" gives 0x12 0x30.
			if ((i & 1) == 0) {
				this.data[dataPos + (i >> 1)] = (byte) ((ch & 0x0f) << 4);
			} else {
				this.data[dataPos + (i >> 1)] |= ch & 0x0f;
			}
		}
		// dataPos grows by half the digit count, rounded up.
		if ((datalen & 1) == 0)
			dataPos += datalen >> 1;
		else
			dataPos += (datalen >> 1) + 1;
	}

	/**
	 * 在数据区中添加长度值
	 * 
	 * @param len
	 *            长度值
	 * @param bcdBytes
	 *            BCD长度值占据的字节数
	 */
	public void AddBCDLen(int len, int bcdBytes) {
		// One byte holds lengths up to 99 (37 gives 0x37). With two bytes, 123 gives 0x01 then
		// 0x23. Any other bcdBytes writes nothing.
		if (bcdBytes == 1) {
			data[dataPos] = (byte) (len / 10 * 16 + len % 10);
			dataPos++;
		} else if (bcdBytes == 2) {
			data[dataPos] = (byte) (len / 100);
			dataPos++;
			len -= (data[dataPos - 1] * 100);
			data[dataPos] = (byte) (len / 10 * 16 + len % 10);
			dataPos++;
		}
	}

	/**
	 * 加入二进制数据
	 * 
	 * @param bin
	 *            二进制数据
	 */
	public void AddBin(byte[] bin) {
		System.arraycopy(bin, 0, data, dataPos, bin.length);
		dataPos += bin.length;
	}

	/**
	 * 添加位图标志位
	 * 
	 * @param no
	 *            标志位
	 */
	public void AddBitMap(int no) {
		// Bits are numbered from 1 at the top bit of byte 0, so field 3 sets 0x20 in byte 0 and
		// field 64 sets 0x01 in byte 7.
		bitMap[(no - 1) >> 3] |= 0x80 >> ((no - 1) & 0x7);
	}

	/**
	 * 根据域号加入二进制数据
	 * 
	 * @param fieldNo
	 *            域号
	 * @param data
	 *            二进制数据
	 */
	public void AddGDBin(int fieldNo, byte[] data) {
		// Data goes straight after the previous field, so fields must be added in ascending number
		// to match the order Parse reads them.
		AddBitMap(fieldNo);
		AddBin(data);
	}

	/**
	 * 根据域号加入BCD数据
	 * 
	 * @param fieldNo
	 *            域号
	 * @param bcd
	 *            BCD数据
	 */
	public void AddGDBcd(int fieldNo, String bcd) {
		AddBitMap(fieldNo);
		AddBCDData(bcd.getBytes());
	}

	/**
	 * 对类型为BCD的域进行解析
	 * 
	 * @param buf
	 *            数据缓冲区
	 * @param startpos
	 *            域起始位置
	 * @param bcdlen
	 *            BCD数据所占字节数
	 * @return 返回对应的整型数据
	 */
	int bcd2Int(byte[] buf, int startpos, int bcdlen) {
		// Reads bcdlen bytes as 2*bcdlen decimal digits, weighting them from the tail of BeiShu so
		// the last digit counts 1. For example, 0x01 0x23 with bcdlen 2 gives 123. bcdlen must be
		// 1 to 3.
		int i, j;
		int sum = 0;
		int numcnt = bcdlen * 2;
		for (i = 0; i < numcnt; i++) {
			if ((i & 1) == 0) {
				j=Util.UnB((byte)((buf[i / 2 + startpos] >> 4) & 0xf));
			} else
				j = Util.UnB((byte)(buf[i / 2 + startpos] & 0xf));
			sum += BeiShu[6 - numcnt + i] * j;
		}
		return sum;
	}

	/**
	 * Bytes needed for p packed BCD digits: half of p, rounded up.
	 */
	int BcdMemoryBytes(int p) {
		if ((p & 1) == 0)
			return p / 2;
		else
			return p / 2 + 1;
	}

	/**
	 * Returns the field's byte length including any length prefix, or 0 when the field is unknown
	 * or would run past DataBuf; Parse treats 0 as an error.
	 */
	int getFieldLen(int fieleNo, byte[] DataBuf, int startPos) {
		int len = 0;
		switch (fieleNo) {
		case 3:
		case 11:
		case 12:
			len = 3;
			if(startPos+len>DataBuf.length){
				len=0;
			}
			break;
		case 4:
			len = 6;
			if(startPos+len>DataBuf.length){
				len=0;
			}
			break;
		case 14:
		case 13:
		case 15:
		case 23:
		case 22:
			len = 2;
			if(startPos+len>DataBuf.length){
				len=0;
			}
			break;
		case 25:
		case 26:
			len = 1;
			if(startPos+len>DataBuf.length){
				len=0;
			}
			break;
		case 32://BCD
		case 35://BCD
		case 2://BCD
			if(startPos+1>DataBuf.length){
				len=0;
				break;
			}
			// The one-byte BCD prefix counts digits: 0x19 means 19 digits in 10 bytes, so 11 with
			// the prefix.
			len = bcd2Int(DataBuf, startPos, 1);
			len = BcdMemoryBytes(len)+1;
			// A field that ends exactly at the buffer end is accepted.
			if(startPos+len>DataBuf.length){
				len=0;
			}
			break;
		case 37:
			len = 12;
			if(startPos+len>DataBuf.length){
				len=0;
			}
			break;
		case 38:
			len = 6;
			if(startPos+len>DataBuf.length){
				len=0;
			}
			break;
		case 39:
			len = 2;
			if(startPos+len>DataBuf.length){
				len=0;
			}
			break;
		case 41:
		case 42:
			if (fieleNo == 41)
				len = 8;
			else
				len = 15;
			if(startPos+len>DataBuf.length){
				len=0;
			}
			break;
		case 53:
		case 52:
		case 64:
			len = 8;
			if(startPos+len>DataBuf.length){
				len=0;
			}
			break;
		case 49:
			len = 3;
			if(startPos+len>DataBuf.length){
				len=0;
			}
			break;
		case 36://BCD
		case 48:
		case 60:// BCD
		case 61://BCD
			if(startPos+2>DataBuf.length){
				len=0;
				break;
			}
			// The two-byte BCD prefix counts digits: 0x01 0x04 means 104 digits in 52 bytes, so 54
			// in all.
			len = bcd2Int(DataBuf, startPos, 2);
			len = BcdMemoryBytes(len) + 2;
			if(startPos+len>DataBuf.length){
				len=0;
			}
			break;
		case 44:
			if(startPos+1>DataBuf.length){
				len=0;
				break;
			}
			// Here the one-byte BCD prefix counts bytes, not digits.
			len = bcd2Int(DataBuf, startPos, 1);
			len = len + 1;
			if(startPos+len>DataBuf.length){
				len=0;
			}
			break;
		case 54:
		case 55:
		case 58:
		case 62:
		case 63:
			if(startPos+2>DataBuf.length){
				len=0;
				break;
			}
			// The two-byte BCD prefix counts bytes: 0x00 0x25 gives 25 data bytes, so 27 in all.
			len = bcd2Int(DataBuf, startPos,2);
			len = len + 2;
			if(startPos+len>DataBuf.length){
				len=0;
			}
			break;
		// Field 1 also lands here, so a packet that flags it fails to parse.
		default:
			len = 0;
			HXPos.logcat("未识别的域");
			break;
		}
		return len;
	}

	/**
	 * 对接收到的数据进行解析，并放入map中
	 * 
	 * @param fieldMap
	 *            存放解析后的数据
	 * @return 数据格式有误返回false，数据有效返回true
	 */
	boolean Parse(Map<Integer, byte[]> fieldMap) {
		byte bb;
		fieldMap.clear();
		// Both the id and appType header bytes must be 0x60.
		if (this.id != (byte) 0x60 || this.appType != (byte) 0x60)
			return false;
		int i, j;
		int pos = 0;
		int flen;
		// Each field starts where the previous one ended, so a single unknown or overlong field
		// stops the parse and leaves the map holding the fields read so far.
		for (i = 0; i < 64; i++) {
			bb = this.bitMap[i / 8];
			bb = (byte) (bb >> (7 - i % 8));
			j = bb & 0x01;
			if (j == 1) {
				flen = getFieldLen(i + 1, this.data, pos);
				if(flen==0){
					HXPos.logcat("解析错误");
					return false;
				}
				Integer ii = new Integer(i + 1);
				byte[] fdata = new byte[flen];
				System.arraycopy(this.data, pos, fdata, 0, flen);
				fieldMap.put(ii, fdata);
				pos+=flen;
				// Fields 39, 41, 42 and 54 are also logged as text.
				if(ii==39 || ii==41|| ii==42 || ii==54)
					HXPos.logcat(String.format("%02d %s %s", ii,Util.BinToHex(fdata, 0, flen), Util.BytesToString(fdata)));
				else
					HXPos.logcat(String.format("%02d %s", ii,Util.BinToHex(fdata, 0, flen)));
			}
		}
		return true;
	}
	
	public static String formatField54(byte[] f54){
		String mstr="      余额\n";
		// Shorter input returns only the heading. Bytes 2-3 pick one of four account labels, and
		// bytes 10-21 hold a 12-digit amount in cents, so "000000012345" prints 123.45. A
		// non-numeric amount throws NumberFormatException.
		if(f54.length>=22){
			if(f54[2]=='1' && f54[3]=='0'){
				mstr+="储蓄账户:";
			}else if(f54[2]=='2' && f54[3]=='0'){
				mstr+="支票账户:";
			}else if(f54[2]=='3' && f54[3]=='0'){
				mstr+="信用卡账户:";
			}else if(f54[2]=='9' && f54[3]=='0'){
				mstr+="积分账户:";
			}
			byte[] m=new byte[12];
			System.arraycopy(f54, 10, m, 0, 12);
			double fm=Double.parseDouble(Util.BytesToString(m));
			mstr+=String.format("\n%.2f元", fm/100);
		}
		return mstr;
	}

}
