/*
 * Walks a hex string of BER-TLV elements in order and returns the first value whose tag text
 * matches. The search goes depth-first into constructed elements before it moves on to later
 * siblings.
 */
package com.zalrinor.util;

/**
 * BER-TLV（十六进制串）中按标签取值
 */
public final class TlvParser {

	/**
	 * 返回第一个标签为 tag 的值（十六进制），在结构体内递归查找；找不到返回 null
	 */
	public static String getValue(String tag, String hex) {
		int i = 0;
		// Each element needs at least 4 hex characters left, for a tag byte and a length byte.
		while (i + 4 <= hex.length()) {
			int start = i;
			// 标签：首字节低5位全1时后续字节最高位为1表示还有一字节
			boolean constructed = (Integer.parseInt(hex.substring(i, i + 2), 16) & 0x20) != 0;
			// Example: for "9F26", 0x9F has its low five bits set and 0x26 has its top bit clear,
			// so the tag is "9F26". For "5A" the tag is only "5A".
			if ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
				i += 2;
				while ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x80) != 0) {
					i += 2;
				}
			}
			i += 2;
			String t = hex.substring(start, i);
			// 长度：81、82 后跟一或两字节长度
			int len = Integer.parseInt(hex.substring(i, i + 2), 16);
			i += 2;
			// A length above 0x80 gives the count of length bytes that follow: "820100" gives 256.
			// A length of exactly 0x80 is read as 128.
			if (len > 0x80) {
				int n = len - 0x80;
				len = Integer.parseInt(hex.substring(i, i + n * 2), 16);
				i += n * 2;
			}
			// The value is cut short at the end of the string if the data is shorter than len.
			String value = hex.substring(i, Math.min(hex.length(), i + len * 2));
			i += len * 2;
			// The match ignores case, so "9f26" finds "9F26".
			if (t.equalsIgnoreCase(tag)) {
				return value;
			}
			if (constructed) {
				String inner = getValue(tag, value);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}
}
