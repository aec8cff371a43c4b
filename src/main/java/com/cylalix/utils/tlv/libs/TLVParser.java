/*
 * Walks the byte array entry by entry and rejects the whole input on the first problem rather than
 * returning a partial list.
 */
package com.cylalix.utils.tlv.libs;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析一字节标签、一字节长度的TLV串，只认构造时给出的标签
 */
public class TLVParser {
	private byte[] tags;

	public TLVParser(byte[] tags) {
		this.tags = tags;
	}

	private boolean isKnownTag(byte tag) {
		for (byte t : tags) {
			if (t == tag)
				return true;
		}
		return false;
	}

	/**
	 * 数据不完整或含未知标签时返回null
	 */
	public TLV[] getTLVs(byte[] data) {
		if (data == null)
			return null;
		List<TLV> list = new ArrayList<TLV>();
		int offset = 0;
		while (offset < data.length) {
			if (!isKnownTag(data[offset]) || offset + 2 > data.length)
				return null;
			// Read unsigned: for tag 0x01 with bytes 01 02 AA BB the length is 2 and the value AA
			// BB; a length byte 0x80 means 128, not -128.
			int length = data[offset + 1] & 0xff;
			if (offset + 2 + length > data.length)
				return null;
			byte[] value = new byte[length];
			System.arraycopy(data, offset + 2, value, 0, length);
			// The byte tag is sign-extended into the int, so 0x9F is stored as -97.
			list.add(new TLV(data[offset], value));
			offset += 2 + length;
		}
		// An empty array yields an empty result, while null input yields null.
		return list.toArray(new TLV[list.size()]);
	}
}
