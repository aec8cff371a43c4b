/*
 * Gives static access to the FacePPApplication context and main-thread handler, so callers on any
 * thread can schedule UI work or show Toasts.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.content.Context;
import android.widget.Toast;

import com.syvano.android.sdk.facerecognition.fppactivity.FacePPApplication;

/**
 * 类描述：UI 工具：上下文、主线程执行、Toast（依赖 FacePPApplication.init）
 */
public class UIUtils {

    public static Context getContext() {
        return FacePPApplication.getInstance();
    }

    /**
     * 在主线程执行：已在主线程则直接执行，否则投递到主线程
     */
    public static void runInMainThread(Runnable runnable) {
        // If the thread ids match, the runnable finishes before this method returns. Otherwise it
        // is queued and runs later, after the caller has moved on.
        if (android.os.Process.myTid() == FacePPApplication.getMainThreadId()) {
            runnable.run();
        } else {
            FacePPApplication.getMainThreadHandler().post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // Always queues the runnable, even when called on the main thread.
        FacePPApplication.getMainThreadHandler().postDelayed(runnable, delayMillis);
    }

    public static void showToastShort(final String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(final String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    private static void showToast(final String msg, final int duration) {
        // The Toast is created on the main thread, so showToastShort and showToastLong can be
        // called from any thread.
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, duration).show();
            }
        });
    }
}
