/*
 * Fixes the error code at INTERRUPTED (0x09) and keeps the throwing object as source.
 */
package com.torsarel.mpos.exception;

import com.torsarel.mpos.ErrorCode;

/**
 * 等待设备数据时连接被关闭
 */
public class ConnectionCloseException extends MPOSException {
	public ConnectionCloseException(Object source) {
		super(ErrorCode.INTERRUPTED, source);
	}
}
