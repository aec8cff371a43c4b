/*
 * Logs at error level; String.valueOf turns a null message into "null".
 */
package com.rennemex.network;

import android.util.Log;

/**
 * 网络库的日志
 */
public class JFLog {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
