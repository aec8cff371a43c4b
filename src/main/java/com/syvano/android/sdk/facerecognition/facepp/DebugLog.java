/*
 * Writes debug-level messages under the fixed tag "DebugLog"; the flag is checked on every call,
 * so changes take effect immediately.
 */
package com.syvano.android.sdk.facerecognition.facepp;

import android.util.Log;

import com.syvano.android.sdk.facerecognition.fppactivity.FacePPApplication;

/**
 * 调试日志，只在 FacePPApplication.isDebug 时输出
 */
public class DebugLog {

    public static void log(String msg) {
        if (FacePPApplication.isDebug) {
            Log.d("DebugLog", msg);
        }
    }
}
