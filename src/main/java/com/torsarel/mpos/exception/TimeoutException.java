/*
 * Fixes the error code at TIMEOUT (0x08) for MPOSException.
 */
package com.torsarel.mpos.exception;

import com.torsarel.mpos.ErrorCode;

/**
 * 等待设备数据超时
 */
public class TimeoutException extends MPOSException {
	public TimeoutException(Object source) {
		super(ErrorCode.TIMEOUT, source);
	}
}
