/*
 * Screen that hosts a Cordova web view showing a page bundled in the app's assets, and acts as its
 * CordovaInterface. Errors from the base activity's requests are forwarded into the web view with
 * postMessage. A plugin that starts another activity through startActivityForResult is stored, and
 * onActivityResult hands the result back to that plugin.
 */
package com.vallanor.impay.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vallanor.impay.utils.Console;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

@SuppressWarnings("deprecation")
public class ChihewanleActivity extends BaseActivity implements
		CordovaInterface {

	private CordovaWebView cordovaWebView;

	/**
	 * Handed to Cordova through getThreadPool; threads are created as needed.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private CordovaPlugin activityResultCallback;
	private boolean activityResultKeepRunning;
	private boolean keepRunning;

	@Override
	protected void handleResult(IpayXMLData xmlData) {

	}
	@Override
	public void onError(IpayXMLData mEXMLData, String errorCode, String errMsg) {
		super.onError(mEXMLData, errorCode, errMsg);
		// Passes the error code and message to the web page after the base class has handled them.
		cordovaWebView.postMessage(errorCode, errMsg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_tinyshop_activity);
		cordovaWebView = (CordovaWebView) findViewById(R.id.tutorialView);
		cordovaWebView.loadUrl("file:///android_asset/web/www/30004/www/view/index.html");
		Config.init(this);
		cordovaWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes a Console object to the page's JavaScript under the name "console".
		cordovaWebView.addJavascriptInterface(new Console(), "console");
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onDestroy() {
		// The web view is torn down before the activity's own destruction.
		cordovaWebView.handleDestroy();
		super.onDestroy();
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public Object onMessage(String arg0, Object arg1) {
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin command) {
		this.activityResultCallback = command;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent arg1,
			int arg2) {
		// The intent is launched with the activity's standard method; storing the plugin lets
		// onActivityResult route the result back to it.
		super.startActivityForResult(arg1, arg2);
		this.activityResultCallback = command;
		this.activityResultKeepRunning = this.keepRunning;
		if (command != null) {
			this.keepRunning = false;
		}

	}

	/**
	 * 结果回调
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The stored callback is not cleared after use, so later results also go to the same
		// plugin until another one is set.
		CordovaPlugin callback = this.activityResultCallback;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

}
