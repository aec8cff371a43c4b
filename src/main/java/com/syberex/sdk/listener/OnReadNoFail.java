/*
 * Single-method callback that passes the failure reason as text.
 */
package com.syberex.sdk.listener;

/**
 * 读卡号失败(或录音线程收不到数据退出)的回调
 */
public interface OnReadNoFail {
	void onFail(String reason);
}
