/*
 * Single callback with no arguments, so it carries no cause.
 */
package com.syberex.sdk.listener;

/**
 * 启动录音失败的回调
 */
public interface OnStartRecordFail {
	void onStartRecordFail();
}
