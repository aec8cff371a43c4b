/*
 * Forwards info and error messages to the Android log.
 */
package com.calrodex.cardswiper;

import android.util.Log;

/**
 * 读卡器驱动的日志
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		// String.valueOf turns a null msg into "null".
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
