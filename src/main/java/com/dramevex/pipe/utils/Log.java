package com.dramevex.pipe.utils;

/**
 * The pipe's log.
 */
public class Log {

	private static final String TAG = "pipe";

	public static void d(String tag, String msg) {
		android.util.Log.d(TAG, tag + ": " + msg);
	}
}
