/*
 * Thin wrapper over android.util.Log whose tag is fixed once per class through getLog.
 */
package com.torsarel.mpos;

import android.util.Log;

/**
 * SDK 日志，以类名为标签写入 android 日志；d 的参数按 String.format 格式化
 */
public class YFLog {
	private final String tag;

	private YFLog(String tag) {
		this.tag = tag;
	}

	public static YFLog getLog(Class<?> clazz) {
		return new YFLog(clazz.getSimpleName());
	}

	public void d(String msg, Object... args) {
		// Formats only when args are given, so a '%' in a plain message is logged literally. A
		// null msg is logged as "null".
		Log.d(tag, args.length == 0 ? String.valueOf(msg) : String.format(msg, args));
	}

	public void w(String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public void e(String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public void e(String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
