/*
 * Empty implementation, so the listener can be called without a null check.
 */
package com.cylalix.usb.util;

/**
 * 调用方未给回调时使用：什么都不做
 */
public class OnOpenListenerNothing implements OnOpenListener {
	@Override
	public void onOpened() {
	}

	@Override
	public void onDenied() {
	}

	@Override
	public void onDetached() {
	}

	@Override
	public void onClosed() {
	}

	@Override
	public void onCardOn() {
	}

	@Override
	public void onCardOff() {
	}
}
