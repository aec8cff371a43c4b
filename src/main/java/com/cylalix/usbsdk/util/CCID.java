/*
 * Builds the USB reader's CCID frames: a fixed abort frame, a freshly allocated slot-status query,
 * and XfrBlock wrapping of an APDU with a little-endian length.
 */
package com.cylalix.usbsdk.util;

/**
 * CCID报文：10字节头(类型、4字节小端数据长度、卡槽、序号、3字节参数)加数据
 */
public class CCID {
	/** PC_to_RDR_Abort，读卡器以0x81状态帧应答 */
	public static final byte[] CANCEL_CMD = { 0x72, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/** PC_to_RDR_GetSlotStatus，应答第7字节低两位为卡状态 */
	public static byte[] queryCardCCID() {
		return new byte[] { 0x65, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	}

	/** PC_to_RDR_XfrBlock：把APDU封装成CCID报文 */
	public static byte[] fillCmd(byte[] cmd, int len) {
		// For len 0x0105 the header bytes 1-4 are 05 01 00 00; cmd must hold at least len bytes.
		byte[] block = new byte[10 + len];
		block[0] = 0x6F;
		block[1] = (byte) (len & 0xff);
		block[2] = (byte) ((len >> 8) & 0xff);
		block[3] = (byte) ((len >> 16) & 0xff);
		block[4] = (byte) ((len >> 24) & 0xff);
		System.arraycopy(cmd, 0, block, 10, len);
		return block;
	}
}
