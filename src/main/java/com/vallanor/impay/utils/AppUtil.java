/*
 * Reads display metrics and the app's version name from the context; the version lookup turns a
 * missing package or a null name into an empty string.
 */
package com.vallanor.impay.utils;

import android.content.Context;
import android.content.pm.PackageManager;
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

	/**
	 * 应用的版本名（AndroidManifest 的 versionName），取不到时返回 ""
	 */
	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
