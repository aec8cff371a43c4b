/*
 * Decodes BER-TLV card data and builds values from a fixed-layout response that starts with a
 * length byte. getTagLen reads length fields for both parsers. parse collects top-level primitive
 * elements into a list and rejects constructed tags, and parse2Map runs parse and keys its results
 * by hex tag. parse2 instead steps into a constructed tag and stores its primitive elements in a
 * map. A tag is one byte, or two when the low five bits of the first byte are all set.
 */
package com.syberex.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PBOCUtil {

	/**
	 * Stores the raw length bytes in tlv.len and the value in tlv.iLen. The short form (high bit
	 * clear) is one byte. The long forms 0x81, 0x82 and 0x83 are followed by 1 to 3 big-endian
	 * bytes, so 82 01 05 gives 261. Returns false when pos is past the end, when the field is cut
	 * short, or when the long form names 0 or more than 3 bytes.
	 */
	static boolean getTagLen(byte[] buf, int pos, PBOC_TLV tlv) {
		boolean ok = false;
		if (pos >= buf.length) {
			return ok;
		}
		if ((buf[pos] & 0x80) == 0) {
			tlv.len = new byte[1];
			if (tlv.len.length + pos > buf.length) {
				return ok;
			}
			tlv.len[0] = buf[pos];
			tlv.iLen = (int) buf[pos];
		} else {
			int bCnt = buf[pos] & 0x7f;
			if (bCnt == 1) {
				tlv.len = new byte[2];
				if (tlv.len.length + pos > buf.length) {
					return ok;
				}
				tlv.iLen = Util.UnB(buf[pos + 1]);
				System.arraycopy(buf, pos, tlv.len, 0, 2);

			} else if (bCnt == 2) {
				tlv.len = new byte[3];
				if (tlv.len.length + pos > buf.length) {
					return ok;
				}
				tlv.iLen = Util.UnB(buf[pos + 1]) * 256
						+ Util.UnB(buf[pos + 2]);
				System.arraycopy(buf, pos, tlv.len, 0, 3);
			} else if (bCnt == 3) {
				tlv.len = new byte[4];
				if (tlv.len.length + pos > buf.length) {
					return ok;
				}
				tlv.iLen = Util.UnB(buf[pos + 1]) * 256 * 256
						+ Util.UnB(buf[pos + 2]) * 256 + Util.UnB(buf[pos + 3]);
				System.arraycopy(buf, pos, tlv.len, 0, 4);
			} else {
				// 长度占用超过3字节数 估计bug了
				return ok;
			}
		}
		return true;
	}

	public static boolean parse2Map(byte[] buf, int start,
			Map<String, byte[]> map) {
		List<PBOC_TLV> list = new ArrayList<PBOC_TLV>();
		if (parse(buf, start, list)) {
			for (PBOC_TLV ele : list) {
				map.put(Util.B2Hex(ele.tag), ele.data);
			}
			return true;
		}
		return false;
	}

	public static boolean parse2(byte[] buf, int start, Map<String, byte[]> map) {
		boolean ok = false;
		int pos = start;
		final int STEP_CHECK_THE_TAGTYPE = 20;
		final int STEP_TLV_PROCESS = 30;
		final int STEP_TV_PROCESS = 40;
		int state = STEP_CHECK_THE_TAGTYPE;
		int tagBytes = 0;
		// One TLV object is reused for every element, but each value gets a new data array, so map
		// entries never share storage.
		PBOC_TLV tlv = new PBOC_TLV();
		if (buf == null)
			return false;
		// Success needs an element to end exactly at buf.length. Any element that runs past the
		// end returns false, and the entries already stored stay in the map.
		while (pos <= buf.length) {
			if (pos == buf.length) {
				ok = true;
				break;
			}
			switch (state) {
			case STEP_CHECK_THE_TAGTYPE: {
				tagBytes = 1;
				if ((buf[pos] & 0x1f) == 0x1f) {
					tagBytes = 2;
				}// 标签超过1个字节就2
				// Bit 0x20 marks a constructed tag, which holds nested elements instead of a plain
				// value.
				if ((buf[pos] & 0x20) == 0) {
					// TLV格式
					state = STEP_TLV_PROCESS;
				} else {
					// TV格式
					state = STEP_TV_PROCESS;
				}
			}
				break;
			case STEP_TLV_PROCESS: {
				tlv.tag = new byte[tagBytes];
				if (pos + tagBytes > buf.length)
					return false;
				System.arraycopy(buf, pos, tlv.tag, 0, tagBytes);
				pos += tagBytes;// 移动指针
				if (!getTagLen(buf, pos, tlv))
					return false;
				pos += tlv.len.length;
				if (tlv.iLen < 0 || pos + tlv.iLen > buf.length)
					return false;
				tlv.data = new byte[tlv.iLen];
				System.arraycopy(buf, pos, tlv.data, 0, tlv.iLen);
				pos += tlv.iLen;
				map.put(Util.B2Hex(tlv.tag).toUpperCase(), tlv.data);
				if (PBOC.SHOWLOG)
					tlv.show();
				state = STEP_CHECK_THE_TAGTYPE;// 进入下一轮处理
			}
				break;
			// For a constructed tag, the tag and length header are skipped and the length must
			// equal all remaining bytes. Parsing then continues through its contents as a flat
			// sequence, and the constructed tag itself is never stored.
			case STEP_TV_PROCESS:
				pos += tagBytes;
				if (!getTagLen(buf, pos, tlv))
					return false;
				if (tlv.iLen != buf.length - pos - tlv.len.length)
					return false;
				pos += tlv.len.length;
				state = STEP_CHECK_THE_TAGTYPE;// 进入下一轮处理
				break;
			default:
				break;
			}
		}
		return ok;
	}

	/**
	 * 
	 * @param buf
	 * @param start
	 * @param list
	 * @return 即使解析失败,list中也有部分数据?
	 */
	public static boolean parse(byte[] buf, int start, List<PBOC_TLV> list) {
		// Elements parsed before a failure stay in list even when false is returned.
		boolean ok = false;
		int pos = start;
		final int STEP_CHECK_THE_TAGTYPE = 20;
		final int STEP_TLV_PROCESS = 30;
		int state = STEP_CHECK_THE_TAGTYPE;
		int tagBytes = 0;

		if (buf == null)
			return false;
		while (pos <= buf.length) {
			if (pos == buf.length) {
				ok = true;
				break;
			}
			switch (state) {
			case STEP_CHECK_THE_TAGTYPE: {
				tagBytes = 1;
				if ((buf[pos] & 0x1f) == 0x1f) {
					tagBytes = 2;
				}// 标签超过1个字节就2
				// A constructed tag is not supported here and fails the whole parse.
				if ((buf[pos] & 0x20) == 0) {
					// TLV格式
					state = STEP_TLV_PROCESS;
				} else {
					// TV格式
					return false;
				}
			}
				break;
			case STEP_TLV_PROCESS: {
				PBOC_TLV tlv = new PBOC_TLV();
				tlv.tag = new byte[tagBytes];
				if (pos + tagBytes > buf.length)
					return false;
				System.arraycopy(buf, pos, tlv.tag, 0, tagBytes);
				pos += tagBytes;// 移动指针
				if (!getTagLen(buf, pos, tlv))
					return false;
				pos += tlv.len.length;
				if (tlv.iLen < 0 || pos + tlv.iLen > buf.length)
					return false;
				tlv.data = new byte[tlv.iLen];
				System.arraycopy(buf, pos, tlv.data, 0, tlv.iLen);
				pos += tlv.iLen;
				list.add(tlv);
				state = STEP_CHECK_THE_TAGTYPE;// 进入下一轮处理
			}
				break;
			default:
				break;
			}
		}
		return ok;
	}

	/**
	 * Returns the ASCII hex digits of the input with trailing F digits removed. For example, 62 12
	 * 3F gives "62123" as 5 bytes, and an input made only of F digits gives an empty array.
	 */
	public static byte[] delBCDRightF2Hex(byte[] originAcc) {
		int fcnt = 0;
		String hh = Util.B2Hex(originAcc).toUpperCase();
		byte[] bhh = hh.getBytes();
		for (int i = bhh.length - 1; i >= 0; i--) {
			if (bhh[i] == 'F') {
				fcnt++;
			} else if (bhh[i] != 'F') {
				break;
			}
		}
		byte[] res = new byte[bhh.length - fcnt];
		System.arraycopy(bhh, 0, res, 0, res.length);
		return res;
	}

	/**
	 * Holds the fields split out of the response by ParseGenAC2. FaKaHangData stays null until it
	 * is filled.
	 */
	public static class GenAC2Res {
		public byte cid;
		public byte[] atc = new byte[2];
		public byte[] tc = new byte[8];
		public byte[] cvr = new byte[4];
		public byte KeyIndex;
		public byte MiWenVer;
		public byte SuanFa;
		public byte[] FaKaHangData;
	}

	public static GenAC2Res ParseGenAC2(byte[] genac2_retData) {
		GenAC2Res res = new GenAC2Res();
		int pos = 0;
		// Byte 0 must equal the count of the bytes after it. Twenty-one bytes is the fixed part up
		// to and including the trailing length byte at index 20.
		if (genac2_retData == null || genac2_retData.length < 21
				|| genac2_retData[0] != genac2_retData.length - 1)
			return null;
		res.cid = genac2_retData[1];
		pos = 2;
		System.arraycopy(genac2_retData, pos, res.atc, 0, 2);
		pos += 2;
		System.arraycopy(genac2_retData, pos, res.tc, 0, 8);
		pos += 8;
		// Byte 12 is skipped. KeyIndex and MiWenVer are at 13 and 14, cvr is at 15 to 18, SuanFa
		// is at 19, and the length of the trailing data is at 20.
		pos++;
		res.KeyIndex = genac2_retData[pos++];
		res.MiWenVer = genac2_retData[pos++];
		System.arraycopy(genac2_retData, pos, res.cvr, 0, 4);
		pos += 4;
		res.SuanFa = genac2_retData[pos++];
		// The byte is read unsigned. A length that reaches past the array returns null instead of
		// a partial result.
		int faKaHangLen = genac2_retData[pos++] & 0xff;
		if (pos + faKaHangLen > genac2_retData.length)
			return null;
		res.FaKaHangData = new byte[faKaHangLen];
		System.arraycopy(genac2_retData, pos, res.FaKaHangData, 0,
				res.FaKaHangData.length);
		return res;
	}

	/**
	 * Builds a hex TLV string from the same layout: tag 9F36 with the 2-byte counter, tag 9F26
	 * with the 8-byte cryptogram, and tag 9F10 with all bytes from offset 12.
	 */
	public static String MakeEndDealTLVData(byte[] genac2_retData) {
		String sres = null;
		int pos = 0;
		GenAC2Res res = new GenAC2Res();
		if (genac2_retData == null || genac2_retData.length < 12
				|| genac2_retData[0] != genac2_retData.length - 1)
			return null;
		res.cid = genac2_retData[1];
		pos = 2;
		System.arraycopy(genac2_retData, pos, res.atc, 0, 2);
		sres = "9F3602" + Util.BinToHex(res.atc, 0, 2);
		pos += 2;
		System.arraycopy(genac2_retData, pos, res.tc, 0, 8);
		sres += "9F2608" + Util.BinToHex(res.tc, 0, 8);
		pos += 8;
		// Everything after the first 12 bytes goes into 9F10. A 32-byte input gives length 20,
		// written as "14", and a 12-byte input gives "9F1000" with no data.
		int len9f10 = genac2_retData.length - 12;
		sres += "9F10" + String.format("%02x", len9f10)
				+ Util.BinToHex(genac2_retData, pos, len9f10);
		return sres;
	}
}
