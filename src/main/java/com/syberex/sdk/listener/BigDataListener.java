/*
 * OnProgress reports the current and total counts; OnFinish reports a result code.
 */
package com.syberex.sdk.listener;

/**
 * 大数据分包发送的回调: 结束, 进度
 */
public interface BigDataListener {
	void OnFinish(int result);

	void OnProgress(int cur, int total);
}
