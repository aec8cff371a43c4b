/*
 * Plain pair of an int tag and its value bytes, as produced by TLVParser.
 */
package com.cylalix.utils.tlv.libs;

/**
 * 一个TLV数据项：标签和值
 */
public class TLV {
	private int tag;
	private byte[] data;

	public TLV(int tag, byte[] data) {
		this.tag = tag;
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
