/*
 * Holds one tag and value, where a null value becomes an empty array that encodes with length 0.
 * Converts to BER-TLV bytes with encode, and reads one element from a bounded byte range with
 * parse.
 */
package com.torsarel.mpos.tlv.support;

import java.io.ByteArrayOutputStream;

/**
 * BER-TLV 数据元：标签按其有效字节（如 0x9F02 两字节、0x9C 一字节），长度按 BER 短/长格式
 */
public class BERTLV {
	private final int tag;
	private final byte[] value;

	public BERTLV(int tag, byte[] value) {
		this.tag = tag;
		this.value = value == null ? new byte[0] : value;
	}

	public BERTLV(int tag, byte value) {
		this(tag, new byte[]{value});
	}

	public int getTag() {
		return tag;
	}

	public byte[] getValue() {
		return value;
	}

	public byte[] encode() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean started = false;
		for (int shift = 24; shift >= 0; shift -= 8) {
			int b = (tag >> shift) & 0xFF;
			// Skips the tag's leading zero bytes but always writes the last byte. So 0x9F02 gives
			// 9F 02, 0x9C gives 9C, and tag 0 gives 00.
			if (b != 0 || started || shift == 0) {
				out.write(b);
				started = true;
			}
		}
		int len = value.length;
		// Length 5 gives 05, length 200 gives 81 C8, and length 300 gives 82 01 2C.
		if (len < 0x80) {
			out.write(len);
		} else if (len < 0x100) {
			out.write(0x81);
			out.write(len);
		} else {
			out.write(0x82);
			out.write(len >> 8);
			out.write(len & 0xFF);
		}
		out.write(value, 0, len);
		return out.toByteArray();
	}

	/**
	 * 从 data[offset] 起解析一个数据元；返回的 next[0] 为其后的位置，数据不完整时返回 null
	 */
	public static BERTLV parse(byte[] data, int offset, int end, int[] next) {
		int i = offset;
		if (i >= end) {
			return null;
		}
		int tag = data[i] & 0xFF;
		// Low five bits all set mark a multi-byte tag. Following bytes are appended until one has
		// bit 8 clear, so 9F 02 reads as tag 0x9F02.
		if ((data[i++] & 0x1F) == 0x1F) {
			while (i < end) {
				byte b = data[i++];
				tag = (tag << 8) | (b & 0xFF);
				if ((b & 0x80) == 0) {
					break;
				}
			}
		}
		if (i >= end) {
			return null;
		}
		int len = data[i++] & 0xFF;
		// For example, 81 C8 gives n=1 and a length of 200.
		if (len > 0x80) {
			int n = len & 0x7F;
			len = 0;
			for (int k = 0; k < n; k++) {
				if (i >= end) {
					return null;
				}
				len = (len << 8) | (data[i++] & 0xFF);
			}
		}
		// The value must end at or before end. next[0] is written only when a whole element was
		// read.
		if (i + len > end) {
			return null;
		}
		byte[] value = new byte[len];
		System.arraycopy(data, i, value, 0, len);
		next[0] = i + len;
		return new BERTLV(tag, value);
	}
}
