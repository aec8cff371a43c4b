// Stands for the Itron reader SDK's logger (com.itron.android.lib, SDK absent): logs under the class name when debug is on.
package com.itron.android.lib;

import android.util.Log;

public class Logger {
	private final String tag;
	private boolean debug;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getInstance(Class<?> c) {
		return new Logger(c.getSimpleName());
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void debug(String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}
}
