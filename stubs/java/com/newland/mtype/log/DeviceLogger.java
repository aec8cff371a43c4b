// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the SDK's logger (to logcat).
package com.newland.mtype.log;

import android.util.Log;

public class DeviceLogger {
    private String tag;

    DeviceLogger(String tag) {
        this.tag = tag;
    }

    public void info(String msg) {
        Log.i(tag, msg);
    }

    public void info(String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    public void error(String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
