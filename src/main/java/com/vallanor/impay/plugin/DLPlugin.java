/*
 * Starts a fixed activity in a dynamically loaded plugin, handing over the caller's mobile number
 * and name as intent extras.
 */
package com.vallanor.impay.plugin;

import android.content.Context;
import android.widget.Toast;

import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

public class DLPlugin {

	/**
	 * 启动插件应用
	 * @param context
	 * @param mobile   手机号
	 * @param name     用户姓名
	 * @param apkName  插件的apk名称
	 */
	public static void statrtToYoumiApk(Context context,String mobile,String name,String apkName){
		// Only the copy bundled in assets is checked. If the APK is not there, a short toast is
		// shown instead.
		if (DLPluginUtils.isExistApkFromAssetsPlugin(context, apkName)) {
			DLPluginManager pluginManager = DLPluginManager.getInstance(context);
			DLIntent dlIntent = new DLIntent("com.p2p.jingdai.youmi", "com.vallanor.youmi.ui.MainFrameActivity");
			dlIntent.putExtra("mobile", mobile);
			dlIntent.putExtra("name", name);
			pluginManager.startPluginActivity(context, dlIntent);
		} else {
			Toast.makeText(context, "暂不支持",Toast.LENGTH_SHORT).show();
		}
	}

}
