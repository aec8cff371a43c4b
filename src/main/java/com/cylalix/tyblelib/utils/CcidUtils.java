/*
 * Encodes and decodes the 10-byte CCID frame header. Outgoing blocks start with 0x6f followed by
 * the payload length, low byte first. Incoming replies are read only when their first byte is
 * 0x80, and then bytes 1 to 4 give the length.
 */
package com.cylalix.tyblelib.utils;

import android.util.Log;

public class CcidUtils {
	private static final String TAG = "CCID";

	/**
	 * 10个字节头部
	 */
	public static final int HEADER_SIZE = 10;

	public static int getResponseLength(int blockSize, byte[] oldCmd, byte[] newRsp) {
		int length = -1;
		int rspCmd = newRsp[0];
		if (rspCmd != (byte) 0x80) {
			Log.e(TAG, "Response Data Head is not 0x80!");
		} else {

			int[] mDataLen = {0, 0, 0, 0};
			for (int i = 0; i < 4; i++) {
				// Java bytes are signed, so 256 is added to negative ones before each is shifted
				// into place; bytes 0x05 0x01 0x00 0x00 give 5 + 256 = 261.
				mDataLen[i] = newRsp[i + 1] < 0 ? newRsp[i + 1] + 256 : newRsp[i + 1];
				mDataLen[i] *= 1 << (i * 8);
			}
			length = mDataLen[0] + mDataLen[1] + mDataLen[2] + mDataLen[3];
		}
		return length;
	}
	
	public static int getDataLength(byte[] newRsp) {
		int length = -1;
		int rspCmd = newRsp[0];
		if (rspCmd != (byte) 0x80) {
			Log.e(TAG, "Response Data Head is not 0x80!");
		} else {

			int[] mDataLen = {0, 0, 0, 0};
			for (int i = 0; i < 4; i++) {
				mDataLen[i] = newRsp[i + 1] < 0 ? newRsp[i + 1] + 256 : newRsp[i + 1];
				mDataLen[i] *= 1 << (i * 8);
			}
			length = mDataLen[0] + mDataLen[1] + mDataLen[2] + mDataLen[3];
		}
		return length;
	}

	public static byte[] buildCommand (byte[] command, int length) {
		// 1024字节为命令最大长度，防止数组长度不够而加的
		byte[] block = new byte[1024];
		// The command is copied at offset 10, so a length above 1014 makes arraycopy throw, as
		// does a command shorter than length.
		int blockGuide = 0;
		
		// 发送数据头部。
		block[blockGuide] = (byte) 0x6f;
		blockGuide++;
		
		block[blockGuide] = (byte) (length & 0xff);
		blockGuide++;
		block[blockGuide] = (byte) ((length >> 8) & 0xff);
		blockGuide++;
		block[blockGuide] = (byte) ((length >> 16) & 0xff);
		blockGuide++;
		block[blockGuide] = (byte) ((length >> 24) & 0xff);

		// 从第3字节起写入5个字节，第5字节为0x10
		for (int i = 0; i < 5; i++) {
			if (i == 2) {
				block[i + 3] = (byte) (0x00 | 0x10);
			} else {
				block[i + 3] = 0x00;
			}
		}
		
		System.arraycopy(command, 0, block, HEADER_SIZE, length);
		return block;
	}
	
	public static byte[] buildCommandAllowEmpty (byte[] command, int length) {
		byte[] block = new byte[1024];
		int blockGuide = 0;

		block[blockGuide] = (byte) 0x6f;
		blockGuide++;
		block[blockGuide] = (byte) (length & 0xff);
		blockGuide++;
		block[blockGuide] = (byte) ((length >> 8) & 0xff);
		blockGuide++;
		block[blockGuide] = (byte) ((length >> 16) & 0xff);
		blockGuide++;
		block[blockGuide] = (byte) ((length >> 24) & 0xff);
		blockGuide++;

		for (int i = 0; i < 5; i++) {
			block[blockGuide] = 0x00;
			blockGuide++;
		}

		// Only a null or empty command sets header byte 9 to 0x10. The copy below is skipped when
		// length is 0 or less, so a null command works only with such a length.
		if (command == null || command.length == 0) {
			// Handle empty APDU
			block[9] = 0x10;
		}

		if (length > 0) {
			System.arraycopy(command, 0, block, HEADER_SIZE, length);
		}
		return block;
	}
}
