/*
 * Keeps an ordered list of BERTLV elements. The list can be written back-to-back to a stream, or
 * filled by parsing a byte range element by element with BERTLV.parse.
 */
package com.torsarel.mpos.tlv;

import com.torsarel.mpos.ErrorCode;
import com.torsarel.mpos.exception.MPOSException;
import com.torsarel.mpos.tlv.support.BERTLV;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * TLV 数据元集合：按加入顺序编码，或从字节数据解码
 */
public class TLVCollection {
	private final List<BERTLV> tlvs = new ArrayList<BERTLV>();

	public void add(BERTLV tlv) {
		tlvs.add(tlv);
	}

	public void encode(OutputStream out) {
		try {
			for (BERTLV tlv : tlvs) {
				out.write(tlv.encode());
			}
		} catch (IOException e) {
			// Elements already written stay in the stream. The IOException becomes an
			// MPOSException with ErrorCode.UNKNOWN.
			throw new MPOSException(ErrorCode.UNKNOWN, this);
		}
	}

	/**
	 * 解码 data 中 offset 起 length 个字节的数据元，加入本集合；不完整的尾部数据被忽略
	 */
	public void decode(Class<? extends BERTLV> type, byte[] data, int offset, int length) {
		int end = offset + length;
		int[] next = new int[1];
		int i = offset;
		BERTLV tlv;
		// Each parse returns one element and puts its end position in next[0], where the following
		// parse starts. The loop stops at the first empty or incomplete remainder.
		while ((tlv = BERTLV.parse(data, i, end, next)) != null) {
			tlvs.add(tlv);
			i = next[0];
		}
	}

	/**
	 * 标签对应的值（byte[]），没有该标签时为 null
	 */
	public Object getValue(int tag) {
		// Linear search in insertion order, so with duplicate tags the earliest added element
		// wins.
		for (BERTLV tlv : tlvs) {
			if (tlv.getTag() == tag) {
				return tlv.getValue();
			}
		}
		return null;
	}
}
