/*
 * Opens a deep-linked web address inside the app's web-view page. checkSchemeParams only logs a
 * missing or malformed url, so startControl checks it again and opens nothing if the check fails.
 */
package com.vallanor.impay.scheme.controller;

import android.content.Context;
import android.content.Intent;

import com.vallanor.impay.scheme.data.SchemeWebParams;
import com.vallanor.impay.utils.LogUtil;

public class SchemeWebController implements SchemeController {
	public static String TAG = "SchemeWebController";
	private static String URL_MATCH = "^[a-zA-Z]+://[^\\s]*";
	private SchemeWebParams schemeWebParams = null;
	private Context context;

	public SchemeWebController(boolean inApp, SchemeWebParams schemeWebParams, Context context) {
		LogUtil.printInfo(TAG, "初始化SchemeWebController");
		this.schemeWebParams = schemeWebParams;
		this.context = context;
	}

	@Override
	public void prepareControl() {
		checkSchemeParams();
	}

	@Override
	public void startControl() {
		String url = schemeWebParams.getUrl();
		if (url == null || !url.matches(URL_MATCH)) {
			LogUtil.printError(TAG, "startControl()->url 无效，不打开页面");
			return;
		}
		SchemeConfig config = SchemeConfig.getInstance();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Reuses the activity configured for page code "10005", passing the address and a fixed
		// title as extras.
		intent.setClassName(context.getPackageName(), config.getSchemePage("10005"));
		intent.putExtra("url", url);
		intent.putExtra("title", "即富活动");
		context.startActivity(intent);
	}

	public void checkSchemeParams() {
		LogUtil.printInfo(TAG, "checkSchemeParams()");
		String url = schemeWebParams.getUrl();
		if (url == null || url.equals(""))
			LogUtil.printError(TAG, "checkSchemeParams()->url 为空");
		else if (!url.matches(URL_MATCH)) {
			LogUtil.printError(TAG, "checkSchemeParams()->urlurl格式不正确");
		}
	}
}
