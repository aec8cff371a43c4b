package com.vallanor.impay.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 设备信息.
 */
public class AppUtil {

	/**
	 * 屏幕的尺寸与密度
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
