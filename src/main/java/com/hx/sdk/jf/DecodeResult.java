package com.hx.sdk.jf;

/**
 * 解码结果
 */
public enum DecodeResult {
	
	/**
	 * 刷卡失败
	 */
	DECODE_SWIPE_FAIL,
	/**
	 * CRC校验失败
	 */
	DECODE_CRC_ERROR,
	/**
	 * 读取音频失败
	 */
	DECODE_COMM_ERROR,
	/**
	 * 未知错误
	 */
	DECODE_UNKNOWN_ERROR
}
