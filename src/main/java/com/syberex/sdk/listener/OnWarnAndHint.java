/*
 * Two callbacks: one without arguments and one that carries a log string.
 */
package com.syberex.sdk.listener;

/**
 * 音频发送结束与日志提示的回调
 */
public interface OnWarnAndHint {
	void onSendFinish();

	void onLog(String info);
}
