/*
 * Gates Android debug and error logging behind one static switch; the one-argument forms pass a
 * null tag, so the shared default tag is used.
 */
package com.megvii.livenessdetection;

import android.util.Log;

/**
 * Provide some helper method for debugging.
 */
public final class SdkLogger {

    /**
     * Starts false, so every log call is dropped until enable() is called, and the switch is
     * shared process-wide.
     */
    static private boolean enabled = false;
    static private String tag = "MegviiSDK";

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static void debug(String message) {
        debug(null, message);
    }

    public static void error(String message) {
        error(null, message);
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            tag = (tag != null) ? tag : SdkLogger.tag;
            message = (message != null) ? message : "";
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            tag = (tag != null) ? tag : SdkLogger.tag;
            message = (message != null) ? message : "";
            Log.e(tag, message);
        }
    }

}
