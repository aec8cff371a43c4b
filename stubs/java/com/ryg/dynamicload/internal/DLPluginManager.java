// Stand-in for the DL (dynamic-load) plug-in framework's manager (plug-in host, absent): keeps the plug-in apks it loaded by package and starts a plug-in activity by its class name.
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ryg.utils.DLUtils;

import java.util.HashMap;
import java.util.Map;

public class DLPluginManager {

	private static DLPluginManager sInstance;

	private final Context mContext;
	/** Loaded plug-ins: package name → apk path. */
	private final Map<String, String> mPackages = new HashMap<String, String>();

	private DLPluginManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized DLPluginManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DLPluginManager(context);
		}
		return sInstance;
	}

	/** Reads the apk's package; false when the file is no apk. */
	public boolean loadApk(String dexPath) {
		PackageInfo info = DLUtils.getPackageInfo(mContext, dexPath);
		if (info == null) {
			return false;
		}
		mPackages.put(info.packageName, dexPath);
		return true;
	}

	/** Starts the intent's activity class with its extras; false when its plug-in was not loaded. */
	public boolean startPluginActivity(Context context, DLIntent dlIntent) {
		if (!mPackages.containsKey(dlIntent.getPluginPackage())) {
			return false;
		}
		Intent intent = new Intent(dlIntent);
		intent.setClassName(dlIntent.getPluginPackage(), dlIntent.getPluginClass());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}
}
