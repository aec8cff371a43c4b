/*
 * Fixed CCID command frames and helpers for the Bluetooth reader: wraps an APDU into an XfrBlock
 * frame and hands out replies queued in CommThread.ccidCache one at a time.
 */
package com.cylalix.bluetoothsdk.util;

import com.cylalix.bluetoothsdk.connect.CommThread;

/**
 * 蓝牙CCID读卡器的命令报文
 */
public class Protocols {
	/** PC_to_RDR_IccPowerOff */
	public static final byte[] POWEROFF_CMD = { 0x63, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/** PC_to_RDR_IccPowerOn */
	public static final byte[] POWERON_CMD = { 0x62, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/** PC_to_RDR_SetParameters(T=0) */
	public static final byte[] SETDEVICEPARAM_CMD = { 0x61, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x11, 0x00, 0x00, 0x0A, 0x00 };
	/** PC_to_RDR_Abort，读卡器以0x81停止帧应答 */
	public static final byte[] CANCEL_CMD = { 0x72, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/** PC_to_RDR_XfrBlock：把APDU封装成CCID报文 */
	public static byte[] CCIDProtocol(byte[] data, int len) {
		// Header is 10 bytes; for len 5 the frame is 15 bytes starting 6F 05 00 00 00, with slot,
		// sequence and parameter bytes left 0, and data must hold at least len bytes.
		byte[] block = new byte[10 + len];
		block[0] = 0x6F;
		block[1] = (byte) (len & 0xff);
		block[2] = (byte) ((len >> 8) & 0xff);
		block[3] = (byte) ((len >> 16) & 0xff);
		block[4] = (byte) ((len >> 24) & 0xff);
		System.arraycopy(data, 0, block, 10, len);
		return block;
	}

	/**
	 * 取下一个已收齐的应答放入response，返回其长度；还没有应答时返回0
	 */
	public static int getNextCCID(byte[] response) {
		byte[] frame = CommThread.ccidCache.poll();
		if (frame == null) {
			return 0;
		}
		// A frame longer than response is cut to fit, and the rest of that frame is dropped.
		int length = Math.min(frame.length, response.length);
		System.arraycopy(frame, 0, response, 0, length);
		return length;
	}
}
