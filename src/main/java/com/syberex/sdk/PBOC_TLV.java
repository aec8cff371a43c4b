/*
 * Holds one TLV element as raw tag bytes, the raw length bytes, the decoded length and the value.
 * getTLVBuffer joins the tag, length and value arrays back together in that order.
 */
package com.syberex.sdk;

public class PBOC_TLV {
	byte[] tag;
	byte[] len;
	int iLen;
	byte[] data;
	
	public byte[] getTLVBuffer(){
		int pos = 0;
		byte[] res = new byte[tag.length + len.length + data.length];
		System.arraycopy(tag, 0, res, pos, tag.length); pos += tag.length;
		System.arraycopy(len, 0, res, pos, len.length); pos += len.length;
		System.arraycopy(data, 0, res, pos, data.length);
		return res;
	}
	
	
	public void show(){
		System.out.println(String.format("tag:%s data:%s",Util.B2Hex(tag),Util.B2Hex(data)));
	}
}
