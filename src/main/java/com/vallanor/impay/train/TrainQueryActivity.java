/*
 * Hosts a Cordova web view that shows a page bundled in the app's assets. The activity also acts
 * as the CordovaInterface its plugins call: it returns itself as the activity, shares a cached
 * thread pool, and routes activity results back to the plugin that started them. A Console object
 * is exposed to the page's JavaScript. Errors reported through onError are also posted into the
 * web view.
 */
package com.vallanor.impay.train;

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

public class TrainQueryActivity extends BaseActivity implements CordovaInterface{
	private CordovaWebView cordovaWebView;
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private CordovaPlugin activityResultCallback;
	private boolean activityResultKeepRunning;
	private boolean keepRunning;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.visit_tinyshop_activity);
		String url="file:///android_asset/web/www/20004/www/demo/index.html";
		cordovaWebView = (CordovaWebView) findViewById(R.id.tutorialView);
		cordovaWebView.loadUrl(url);
		Config.init(this);
		cordovaWebView.getSettings().setJavaScriptEnabled(true);
		// The Console instance is bound to the page's JavaScript under the global name console.
		cordovaWebView.addJavascriptInterface(new Console(), "console");
	}
	
	public Activity getActivity() {
		return this;
	}
	@Override
	public void onDestroy() {
		// The web view is torn down before the activity's own destroy runs.
		cordovaWebView.handleDestroy();
		super.onDestroy();
	}
	public ExecutorService getThreadPool() {
		return threadPool;
	}
	public Object onMessage(String id, Object data) {
		return null;
	}
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activityResultCallback = plugin; 
	}
	/**
	 * Only one plugin callback is held, so a newer call replaces an earlier one. The stored plugin
	 * stays set after a result arrives and receives later results too.
	 */
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode); 
		this.activityResultCallback = command;
		this.activityResultKeepRunning = this.keepRunning;
		// If multitasking turned on, then disable it for activities that return results
		if (command != null) {
			this.keepRunning = false;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CordovaPlugin callback = this.activityResultCallback;//activityResultCallback由startActivityForResult(command, intent, requestCode)设置
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void handleResult(IpayXMLData xmData) {
		
	}
	
	@Override
	public void onError(IpayXMLData xmData, String errorCode,String errorMsg) {
		super.onError(xmData, errorCode, errorMsg);
		// After the base class handles the error, the code and message are also passed to the web
		// view through postMessage.
		cordovaWebView.postMessage(errorCode, errorMsg);
	}
}
