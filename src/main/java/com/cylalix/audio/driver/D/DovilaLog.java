/*
 * Forwards messages to android.util.Log at debug, info and warn levels, gated by one static flag
 * that starts true and is shared by every caller.
 */
package com.cylalix.audio.driver.D;

import android.util.Log;

/**
 * 驱动日志，disable()后不再输出
 */
public class DovilaLog {
	private static boolean enabled = true;

	public static void enable() {
		enabled = true;
	}

	public static void disable() {
		enabled = false;
	}

	public static void debug(String tag, String msg) {
		if (enabled)
			Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (enabled)
			Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		if (enabled)
			Log.w(tag, msg);
	}
}
