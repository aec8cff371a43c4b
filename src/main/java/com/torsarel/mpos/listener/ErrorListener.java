/*
 * Failure callback that the open, read and set listeners inherit.
 */
package com.torsarel.mpos.listener;

/**
 * 错误监听
 */
public interface ErrorListener {
	void onError(int errorCode, String message);
}
