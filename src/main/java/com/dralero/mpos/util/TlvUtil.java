package com.dralero.mpos.util;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BER-TLV与标签表的互转，标签与值均为大写十六进制串
 */
public class TlvUtil {

	/**
	 * 解析TLV十六进制串，按出现顺序返回 标签→值
	 */
	public static Map<String, String> tlvToMap(String tlv) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		byte[] b = StringUtil.hexStr2Bytes(tlv);
		int i = 0;
		while (i < b.length) {
			int start = i;
			// 标签首字节低5位全1时后续字节也属标签，直到最高位为0
			if ((b[i++] & 0x1F) == 0x1F) {
				while ((b[i++] & 0x80) != 0) {
				}
			}
			String tag = HexUtil.toString(ByteUtil.cut(b, start, i - start));
			int len = b[i++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = HexUtil.getInt(ByteUtil.cut(b, i, n), false, n);
				i += n;
			}
			map.put(tag, HexUtil.toString(ByteUtil.cut(b, i, len)));
			i += len;
		}
		return map;
	}

	/**
	 * 按表的顺序组成TLV
	 */
	public static byte[] mapToTlv(Map<String, String> map) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : map.entrySet()) {
			byte[] tag = StringUtil.hexStr2Bytes(e.getKey());
			byte[] value = StringUtil.hexStr2Bytes(e.getValue());
			out.write(tag, 0, tag.length);
			if (value.length < 0x80) {
				out.write(value.length);
			} else if (value.length < 0x100) {
				out.write(0x81);
				out.write(value.length);
			} else {
				out.write(0x82);
				out.write(value.length >> 8);
				out.write(value.length);
			}
			out.write(value, 0, value.length);
		}
		return out.toByteArray();
	}
}
