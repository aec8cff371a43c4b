package com.dralero.mpos.util;

import java.util.Arrays;

/**
 * 字节数组操作
 */
public class ByteUtil {

	public static byte[] append(byte[] a, byte b) {
		byte[] out = Arrays.copyOf(a, a.length + 1);
		out[a.length] = b;
		return out;
	}

	public static byte[] append(byte a, byte[] b) {
		byte[] out = new byte[b.length + 1];
		out[0] = a;
		System.arraycopy(b, 0, out, 1, b.length);
		return out;
	}

	public static byte[] append(byte[] a, byte[] b) {
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/**
	 * 长度为len、每字节为value的数组
	 */
	public static byte[] create(int len, byte value) {
		byte[] out = new byte[len];
		Arrays.fill(out, value);
		return out;
	}

	/**
	 * 从offset起取len字节
	 */
	public static byte[] cut(byte[] src, int offset, int len) {
		return Arrays.copyOfRange(src, offset, offset + len);
	}

	/**
	 * 补足到len字节，补fill；right为true时补在右边
	 */
	public static byte[] format(byte[] src, int len, int fill, boolean right) {
		byte[] out = create(len, (byte) fill);
		int n = Math.min(src.length, len);
		System.arraycopy(src, 0, out, right ? 0 : len - n, n);
		return out;
	}

	/**
	 * 用value覆盖dest中offset起的字节
	 */
	public static void replace(byte[] dest, byte[] value, int offset) {
		System.arraycopy(value, 0, dest, offset, value.length);
	}
}
