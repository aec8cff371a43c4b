/*
 * Reads the payload length out of a CCID reply that may be only partly received.
 */
package com.cylalix.bluetoothsdk.util;

/**
 * CCID应答头
 */
public class CCID {
	public static final int HEADER_SIZE = 10;

	/**
	 * 已收到index字节的应答，取其头部(复制到header)第1-4字节(小端)给出的数据长度
	 */
	public static int calDataLen(int index, byte[] header, byte[] buffer) {
		// Copies min(index, 10) bytes; with bytes 1-4 of 05 01 00 00 the result is 0x0105 = 261.
		System.arraycopy(buffer, 0, header, 0, Math.min(index, HEADER_SIZE));
		return (header[1] & 0xff) | (header[2] & 0xff) << 8 | (header[3] & 0xff) << 16 | (header[4] & 0xff) << 24;
	}
}
