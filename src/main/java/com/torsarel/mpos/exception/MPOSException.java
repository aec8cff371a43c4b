/*
 * Unchecked base exception for reader failures. The ErrorCode's default message becomes
 * getMessage(), and getErrorCode returns the numeric value; for example, a TimeoutException
 * reports 0x08.
 */
package com.torsarel.mpos.exception;

import com.torsarel.mpos.ErrorCode;

/**
 * 与刷卡器交互时的异常，带错误码及产生异常的对象
 */
public class MPOSException extends RuntimeException {
	private final ErrorCode errorCode;
	private final Object source;

	public MPOSException(ErrorCode errorCode, Object source) {
		super(errorCode.getDefaultMessage());
		this.errorCode = errorCode;
		this.source = source;
	}

	public int getErrorCode() {
		return errorCode.getCode();
	}

	public Object getSource() {
		return source;
	}
}
