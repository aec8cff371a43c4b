/*
 * Single-method timeout callback that, unlike the others, has no onError.
 */
package com.torsarel.mpos.listener;

/**
 * 超时监听
 */
public interface TimeoutListener {
	void onTimeout();
}
