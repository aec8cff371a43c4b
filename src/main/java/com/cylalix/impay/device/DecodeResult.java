/*
 * Integer result codes reported when decoding a card swipe fails, one code per kind of failure.
 */
package com.cylalix.impay.device;

public class DecodeResult {

    public static final int DECODE_SWIPE_FAIL  =   0x65;               // 刷卡失败
    public static final int DECODE_CRC_ERROR   =   0x66;               // 校验错误
    public static final int DECODE_COMM_ERROR  =   0x67;               // 通信错误，内部解码错误，返回终端
    public static final int DECODE_UNKNOWN_ERROR = 0x68;               // 未知错误, 返回终端

}
