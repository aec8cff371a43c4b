/*
 * Static screen helpers: one pins the app's font scale to 1 so layouts ignore the system text
 * size, the other shows a short toast at an optional position.
 */
package com.vallanor.impay.ui.baseactivity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * 界面公共方法: 固定字体大小、提示.
 */
public class SmartUtil {

	/**
	 * 字体不随系统字体大小缩放, 以免布局被撑乱.
	 */
	public static void initFontSize(Context context) {
		Resources res = context.getResources();
		// Works on a copy and writes it back only when the scale differs, so an unchanged
		// configuration triggers no update.
		Configuration config = new Configuration(res.getConfiguration());
		if (config.fontScale != 1.0f) {
			config.fontScale = 1.0f;
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}

	/**
	 * gravity 为 -1 时按系统默认位置显示, 否则按 gravity 显示在该位置.
	 */
	public static void toast(Context context, int gravity, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		if (gravity != -1) {
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
	}
}
