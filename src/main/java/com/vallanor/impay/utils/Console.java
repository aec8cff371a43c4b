/*
 * Exposes log to WebView JavaScript, writing each message to Logcat at debug level under one tag.
 */
package com.vallanor.impay.utils;

import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * 描述：log工具类
 */
public class Console {
    public static final String TAG = "myapp";

    @JavascriptInterface
    public void log(String txt) {
        Log.d(TAG, txt);
    }
}
