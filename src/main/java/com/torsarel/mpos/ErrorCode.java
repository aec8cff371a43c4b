/*
 * Pairs each reader error byte with a default Chinese message. MPOSException uses that message as
 * its text and the numeric code as its error number.
 */
package com.torsarel.mpos;

/**
 * 刷卡器错误码：设备在错误应答包中回送的第一个字节即为此处的 code
 */
public enum ErrorCode {
	SUCC(0x00, "成功"),
	UNKNOWN(0x01, "未知错误"),
	SWIPER_FAIL(0x02, "刷卡失败"),
	SWIPER_TIMEOUT(0x03, "刷卡超时"),
	CANCEL(0x04, "交易已取消"),
	INPUT_PASSWORD_TIMEOUT(0x05, "输入密码超时"),
	CANCEL_INPUT_PASSWORD(0x06, "取消输入密码"),
	DEVICE_CLOSE(0x07, "设备未连接"),
	TIMEOUT(0x08, "设备响应超时"),
	INTERRUPTED(0x09, "设备连接已断开"),
	OPEN_DEVICE_FAIL(0x0A, "连接设备失败");

	private final int code;
	private final String defaultMessage;

	ErrorCode(int code, String defaultMessage) {
		this.code = code;
		this.defaultMessage = defaultMessage;
	}

	public int getCode() {
		return code;
	}

	public String getDefaultMessage() {
		return defaultMessage;
	}

	/**
	 * 设备回送的错误字节转为错误码，无法识别的为 UNKNOWN
	 */
	public static ErrorCode convert(byte code) {
		for (ErrorCode errorCode : values()) {
			// Masks the signed byte to 0 to 255 before comparing. For example, 0x0A gives
			// OPEN_DEVICE_FAIL, and 0xFF (byte -1) becomes 255, matches nothing and gives UNKNOWN.
			if (errorCode.code == (code & 0xFF)) {
				return errorCode;
			}
		}
		return UNKNOWN;
	}
}
