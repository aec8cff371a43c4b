// Stand-in for the DL (dynamic-load) plug-in framework's apk helpers (plug-in host, absent): reads an apk file's package and label through the PackageManager.
package com.ryg.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DLUtils {

	/** The apk's package with its activities and services; null when the file is no apk. */
	public static PackageInfo getPackageInfo(Context context, String apkFilepath) {
		return context.getPackageManager().getPackageArchiveInfo(apkFilepath,
				PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
	}

	/** The apk's application label; null when the file is no apk. */
	public static CharSequence getAppLabel(Context context, String apkFilepath) {
		PackageInfo info = getPackageInfo(context, apkFilepath);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo app = info.applicationInfo;
		app.sourceDir = apkFilepath;
		app.publicSourceDir = apkFilepath;
		return context.getPackageManager().getApplicationLabel(app);
	}
}
