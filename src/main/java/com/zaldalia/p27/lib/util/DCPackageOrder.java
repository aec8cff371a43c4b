/*
 * Builds one command frame with an LRC, where the LRC is the XOR of the bytes from the first
 * length byte through the end marker.
 */
package com.zaldalia.p27.lib.util;

/**
 * 组包：帧头2字节 + 长度2字节(高位在前) + [类型, 指令1, 指令2, 序号, 数据...] + 结束符 + LRC
 * LRC为长度字节到结束符各字节的异或。
 */
public class DCPackageOrder {

    public static byte[] getLRCSendOrder(char head1, char head2, char type, char cmd1, char cmd2, char ssc, byte[] apdu, char end) {
        int apduLen = (apdu == null) ? 0 : apdu.length;
        // dataLen counts type, cmd1, cmd2 and ssc plus the apdu. The extra 6 bytes are two header
        // bytes, two length bytes, the end marker and the LRC. Example: a 3-byte apdu gives
        // dataLen 7 and a 13-byte frame, with the end marker at index 11 and the LRC at index 12.
        int dataLen = 4 + apduLen;
        byte[] order = new byte[dataLen + 6];
        order[0] = (byte) head1;
        order[1] = (byte) head2;
        order[2] = (byte) (dataLen >> 8);
        order[3] = (byte) dataLen;
        order[4] = (byte) type;
        order[5] = (byte) cmd1;
        order[6] = (byte) cmd2;
        order[7] = (byte) ssc;
        if (apduLen > 0) {
            System.arraycopy(apdu, 0, order, 8, apduLen);
        }
        order[dataLen + 4] = (byte) end;
        byte lrc = 0;
        // Covers indexes 2 through dataLen + 4, so the header bytes are left out of the LRC.
        for (int i = 2; i < dataLen + 5; i++) {
            lrc ^= order[i];
        }
        order[dataLen + 5] = lrc;
        return order;
    }
}
