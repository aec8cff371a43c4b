/*
 * Keeps one process-wide CSwipeController, created lazily behind double-checked locking;
 * getController throws until initialize has run.
 */
package com.vallanor.impay.cswipe.controller;

import android.content.Context;

public class CSwiper {
	
	private static CSwipeController cSwipeController;

	public static void initialize(Context context) {
		// Only the first initialize builds the controller; later calls keep it whatever context
		// they pass.
		if (null == cSwipeController) {
			synchronized (CSwiper.class) {
				if (null == cSwipeController) {
					cSwipeController = new CSwipeController(context);
				}
			}
		}
	}

	public static CSwipeController getController() {
		if (null == cSwipeController) {
			throw new RuntimeException("请先初始化cSwipeController,调用CSwiper.initialize(context)");
		}
		return cSwipeController;
	}
}
