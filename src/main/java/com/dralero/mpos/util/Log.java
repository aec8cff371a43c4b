package com.dralero.mpos.util;

/**
 * SDK日志，转到android.util.Log
 */
public class Log {

	private static final String TAG = "mpos";

	public static void d(String msg) {
		android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void i(Class<?> cls, String msg) {
		android.util.Log.i(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(Class<?> cls, String msg) {
		android.util.Log.e(cls.getSimpleName(), String.valueOf(msg));
	}
}
