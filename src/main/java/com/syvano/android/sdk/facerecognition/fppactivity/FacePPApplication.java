/*
 * Static holder that init fills with the host Application, debug flag, user agent, and the calling
 * thread's id, Thread and Handler. It also keeps the list of live BaseActivity instances. The
 * getters return null, or -1 for the thread id, until init has run.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class FacePPApplication{


	private static Application instance = null;

	public static boolean isDebug = false;
	public static String mUserAgent = "";



	public static Application getInstance() {
		return instance;
	}

	private static int mMainThreadId = -1;
	private static Thread mMainThread;
	private static Handler mMainThreadHandler;
	public static List<Activity> unDestroyActivityList = new ArrayList<Activity>();

	public static Thread getMainThread() {
		return mMainThread;
	}

	public static Handler getMainThreadHandler() {
		return mMainThreadHandler;
	}

	public static int getMainThreadId() {
		return mMainThreadId;
	}

	/**
	 * Call this on the main thread, because the thread id, the Thread and the new Handler are all
	 * taken from the calling thread.
	 */
	public static void init(Application application,Activity activity, boolean isDebug, String mUserAgent) {
		FacePPApplication.isDebug = isDebug;
		FacePPApplication.mUserAgent = mUserAgent;
		x.Ext.init(application);
		x.Ext.setDebug(false);
		instance = application;
		mMainThreadId = android.os.Process.myTid();
		mMainThread = Thread.currentThread();
		mMainThreadHandler = new Handler();
	}


}
