/*
 * Fixes the error code at DEVICE_CLOSE (0x07), with source naming the thrower.
 */
package com.torsarel.mpos.exception;

import com.torsarel.mpos.ErrorCode;

/**
 * 设备未连接或写入失败
 */
public class ConnectionException extends MPOSException {
	public ConnectionException(Object source) {
		super(ErrorCode.DEVICE_CLOSE, source);
	}
}
