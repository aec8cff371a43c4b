package com.vallanor.impay.utils;

import android.util.Log;

/**
 * The app's log: info and error lines under one tag, or under the caller's tag.
 */
public class LogUtil {

	private static final String TAG = "impay";

	public static void printInfo(String msg) {
		printInfo(TAG, msg);
	}

	public static void printInfo(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void printError(String msg) {
		printError(TAG, msg);
	}

	public static void printError(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
