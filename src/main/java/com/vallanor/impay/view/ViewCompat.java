/*
 * Sets a view's background through View.setBackground, which exists from API level 16.
 */
package com.vallanor.impay.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 设置控件背景
 */
public class ViewCompat {

	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}
}
