/*
 * Receives USB reader lifecycle and card presence changes.
 */
package com.cylalix.usb.util;

/**
 * USB读卡器状态回调
 */
public interface OnOpenListener {
	void onOpened();

	void onDenied();

	void onDetached();

	void onClosed();

	void onCardOn();

	void onCardOff();
}
